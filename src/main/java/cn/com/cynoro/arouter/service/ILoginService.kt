package cn.com.cynoro.arouter.service

/**
 * 登录接口
 */
interface ILoginService : ICynoRoService {

}
