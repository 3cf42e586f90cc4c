/*
 * Reports connectivity and location-provider state through Android system services. Each method
 * picks its API by SDK level: older releases use the NetworkInfo calls, and newer ones use Network
 * and NetworkCapabilities. The methods hold no state and can be called in any order.
 */
package cn.com.cynoro.tool.utils

import android.content.Context
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build

/**
 *@function:与网络相关的工具类
 */
class NetworkUtils {
    companion object {
        /**
         *@function:判断网络是否连接
         */
        fun isNetworkConnected(context: Context): Boolean {
            // Safe cast: if the service is not a ConnectivityManager, the method reports no
            // connection.
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            if (connectivityManager == null) {
                return false
            } else {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    // Below Q only the active network counts, and a null NetworkInfo, meaning no
                    // active network, gives false.
                    val networkInfo = connectivityManager.activeNetworkInfo
                    return !(networkInfo == null || !networkInfo.isConnected)
                } else {
                    // From Q on, every known network is scanned and the first one that declares
                    // NET_CAPABILITY_INTERNET returns true, even if it is not the active network.
                    // The capability says the network is meant to reach the internet, not that
                    // access has been validated.
                    val allNetworks = connectivityManager.allNetworks
                    if (allNetworks.isNotEmpty()) {
                        for (network in allNetworks) {
                            val networkCapabilities =
                                connectivityManager.getNetworkCapabilities(network)
                            if (networkCapabilities != null && networkCapabilities.hasCapability(
                                    NetworkCapabilities.NET_CAPABILITY_INTERNET
                                )
                            ) {
                                return true
                            }
                        }
                    }
                    return false
                }
            }
        }

        /**
         * True when either the GPS provider or the network location provider is enabled, so
         * location by network alone also counts as on.
         */
        fun isOPenGPS(context: Context):Boolean{
            val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            val gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
            val network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
            return gps || network
        }

        /**
         * 获取网络类型
         */
        fun getConnectionType(context: Context): Int {
            // Result codes are 0 for unknown or no network, 1 for cellular, 2 for WiFi and 3 for
            // VPN.
            var type = 0
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val cm =
                    context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
                if (cm == null) {
                    return 0
                }
                // A null active network or missing capabilities gives 0.
                val ni = cm.getNetworkCapabilities(cm.activeNetwork) ?: return 0
                // Transports are tested in the order WiFi, cellular, VPN, so a network that lists
                // both WiFi and VPN transports returns 2. A network with none of the three stays
                // 0.
                if (ni.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    type = 2
                } else if (ni.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    type = 1
                } else if (ni.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                    type = 3
                }
            } else {
                val cm =
                    context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
                if (cm == null) {
                    return 0
                }
                // Before M, the legacy type of the active NetworkInfo is mapped to the same codes.
                val ni = cm.activeNetworkInfo ?: return 0
                if (ni.type == ConnectivityManager.TYPE_WIFI) {
                    type = 2
                } else if (ni.type == ConnectivityManager.TYPE_MOBILE) {
                    type = 1
                } else if (ni.type == ConnectivityManager.TYPE_VPN) {
                    type = 3
                }
            }
            return type
        }
    }
}
