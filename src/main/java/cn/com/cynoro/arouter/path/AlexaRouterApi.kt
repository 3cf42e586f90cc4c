/*
 * Holds the single route path string of the Alexa link result page.
 */
package cn.com.cynoro.arouter.path

/**
 * alexa路由跳转模块常量
 */
class AlexaRouterApi {

  companion object {
    const val CYNORO_ALEXA_ALEXALINKRESULTACTIVITY = "/cynoRoAlexa/AlexaLinkResultActivity"
  }

}
