package cn.com.cynoro.tool.component.base.eventbus

//在Activity或者Fragment上加上@BindEventBus注解为注册事件总线
//在接收事件的方法上加上@Subscribe注解为接收事件方法
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class BindEventBus
