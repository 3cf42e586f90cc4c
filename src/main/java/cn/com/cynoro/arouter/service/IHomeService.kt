/*
 * Home module service type; it adds no members to ICynoRoService.
 */
package cn.com.cynoro.arouter.service

interface IHomeService : ICynoRoService {

}
