package cn.com.cynoro.arouter.callback

/** 路由拦截回调（ArouterHelper 保存） */
interface CynoRoInterceptorCallback
