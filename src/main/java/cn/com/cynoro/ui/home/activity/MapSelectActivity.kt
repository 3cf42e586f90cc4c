/*
 * Lets the user pick a point on an AMap 2D map and returns that point with a reverse-geocoded
 * address. A one-shot location fix, or a tapped search tip, sets latlng and animates the camera
 * there. Every camera stop stores the new centre and starts a reverse geocode, whose result fills
 * selectAddress, city, the bubble and the search hint. Typing is debounced through the handler
 * into input-tip queries scoped to city. The title bar's right button returns city, selectAddress
 * and latlng to the caller and to a routed service, so latlng, city and selectAddress are the
 * state all callbacks share.
 */
package cn.com.cynoro.ui.home.activity

import android.app.Dialog
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.provider.Settings
import android.text.Editable
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import cn.com.cynoro.arouter.ArouterHelper
import cn.com.cynoro.arouter.service.ICynoRoService
import cn.com.cynoro.log.ULog
import cn.com.cynoro.tool.component.base.BaseActivity
import cn.com.cynoro.tool.utils.CollectionUtils
import cn.com.cynoro.tool.utils.KeyboardUtils
import cn.com.cynoro.tool.utils.NetworkUtils
import cn.com.cynoro.tool.widget.SimpleTextWatcher
import cn.com.cynoro.ui.home.R
import cn.com.cynoro.ui.home.adapter.MapSearchTipsAdapter
import cn.com.cynoro.ui.home.entity.MapSelectResult
import cn.com.cynoro.ui.home.manager.LocationManager
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps2d.AMap
import com.amap.api.maps2d.CameraUpdateFactory
import com.amap.api.maps2d.model.BitmapDescriptorFactory
import com.amap.api.maps2d.model.CameraPosition
import com.amap.api.maps2d.model.LatLng
import com.amap.api.maps2d.model.Marker
import com.amap.api.maps2d.model.MarkerOptions
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult
import com.amap.api.services.help.Inputtips
import com.amap.api.services.help.InputtipsQuery
import com.amap.api.services.help.Tip
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import kotlinx.android.synthetic.main.home_activity_map_select.*

class MapSelectActivity : BaseActivity(), PoiSearch.OnPoiSearchListener,
    Inputtips.InputtipsListener, AMapLocationListener, AMap.OnCameraChangeListener,
    GeocodeSearch.OnGeocodeSearchListener {

    // Null until init reads it from map_view; initMap and addMarkersToMap dereference it with !!,
    // so they must run after init.
    private var aMap: AMap? = null
    var locationClient: AMapLocationClient? = null
    private var locationOption: AMapLocationClientOption? = null
    // Read from the "extra_rn_select_location" extra in init, defaulting to false, and only
    // forwarded to the service callback on confirm.
    private var isFromRn = false
    private var searchTipsAdapter: MapSearchTipsAdapter? = null
    // Region for input-tip queries; replaced by the city of each successful reverse geocode and
    // returned in the result.
    private var city = "北京"
    // Debounce delay in milliseconds between the last text change and the tip query.
    private val searchTimeThreshold = 300
    private var markerOption: MarkerOptions? = null
    private var marker: Marker? = null
    private val MSG_SEARCH_TIPS = 1
    // Current selected point, overwritten by a location fix, a tapped tip and every camera stop;
    // its coordinates are returned as strings.
    private var latlng = LatLng(39.91746, 116.396481)
    // Stays empty until a reverse geocode succeeds; while empty, confirming closes the screen
    // without setting a result.
    private var selectAddress = ""
    private val locationManager = LocationManager()
    private var geocodeSearch: GeocodeSearch? = null
    // Registered at construction because activity-result launchers must exist before the activity
    // starts; launched from checkLocationSwitch when the user chooses to open location settings.
    private val locSwitchForResult =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), LocationSwitchResultCallback)
    val locPermission =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), AppDetailResultCallback)

    override fun getLayoutResId() = R.layout.home_activity_map_select

    var showPermissionDeniedDialog: Dialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // MapView lifecycle forwarding starts here, before init reads map_view.map.
        map_view.onCreate(savedInstanceState)
        initTitleBar()
        init()
    }

    override fun initView() {
        // The AMap location SDK requires the privacy notice to be reported as shown and agreed
        // before an AMapLocationClient is built in initMap.
        AMapLocationClient.updatePrivacyShow(this, true, true)
        AMapLocationClient.updatePrivacyAgree(this, true)
    }

    // Debounce for tip search: each non-blank edit removes the pending MSG_SEARCH_TIPS and posts a
    // new one, so only the last edit within 300 ms triggers a query.
    private var handler: Handler? = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == MSG_SEARCH_TIPS) {
                // The text is read when the message is handled, not when it was posted, so the
                // query uses the latest input.
                val s = et_map_select.text.toString()
                val inputquery = InputtipsQuery(s, city)
                val inputTips = Inputtips(this@MapSelectActivity, inputquery)
                inputTips.setInputtipsListener(this@MapSelectActivity)
                inputTips.requestInputtipsAsyn()
            }
        }
    }

    private fun initTitleBar() {
        window
            .clearFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
            )
        window
            .addFlags(
                WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
            )
        // The light status bar flag needs API 23, so older devices keep the default bar colours.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // android6.0后可以对状态栏文字颜色和图标进行修改
            window.statusBarColor = getColor(R.color.white)
            val decorView = window.decorView
            val option: Int = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            // Assigning systemUiVisibility replaces any flags already set on the decor view.
            decorView.systemUiVisibility = option
        }
    }


    // The map stays invisible until setMapCenter first runs. initMap runs before
    // checkLocationSwitch so the client, option and camera listener exist before the permission
    // flow.
    private fun init() {
        if (aMap == null) {
            aMap = map_view.map
            map_view.visibility = View.INVISIBLE
        }
        initMap()
        checkLocationSwitch()
        isFromRn = intent.getBooleanExtra("extra_rn_select_location", false)
        et_map_select.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                val text = s.toString()
                // Blank or whitespace-only input hides the tip list instead of posting a query.
                if (!TextUtils.isEmpty(text.trim())) {
                    handler?.removeMessages(MSG_SEARCH_TIPS)
                    handler?.sendEmptyMessageDelayed(MSG_SEARCH_TIPS, searchTimeThreshold.toLong())
                } else {
                    rv_map_select_search_tips.visibility = View.GONE
                }
            }
        })
        et_map_select.setOuterFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                //有焦点且提示不是默认文字时，输入框填入提示中的地址
                if (hasFocus) {
                    if (!TextUtils.isEmpty(et_map_select.hint)) {
                        if (et_map_select.hint != getString(R.string.search_address)) {
                            et_map_select.setText(et_map_select.hint)
                        }
                    }
                }
            }
        })
        searchTipsAdapter = MapSearchTipsAdapter()
        rv_map_select_search_tips.layoutManager = LinearLayoutManager(this)
        rv_map_select_search_tips.adapter = searchTipsAdapter
        // Moving focus to ll_edit_root takes it off the edit field, so the later
        // onRegeocodeSearched updates only the hint, not the text. Clearing the text also hides
        // the list again through the watcher.
        searchTipsAdapter!!.setOnItemClickListener { _, _, position ->
            rv_map_select_search_tips.visibility = View.GONE
            et_map_select.setText("")
            ll_edit_root.isFocusable = true
            ll_edit_root.isFocusableInTouchMode = true
            ll_edit_root.requestFocus()
            KeyboardUtils.hideKeyboard(this)
            // tip.point is non-null here because onGetInputtips only passes tips with a point to
            // the adapter.
            val tip = searchTipsAdapter!!.data[position]
            latlng = LatLng(tip.point.latitude, tip.point.longitude)
            setMapCenter()
        }
        // Confirm: the result is set before finish. For example, a latlng of (39.91746,
        // 116.396481) is sent as latitude "39.91746" and longitude "116.396481" with the current
        // city and selectAddress.
        map_select_title_bar.onRightTextClickListener = View.OnClickListener {
            if (TextUtils.isEmpty(selectAddress)) {
                ULog.e("选择地址为空！")
                finish()
                return@OnClickListener
            }
            val mapSelect = MapSelectResult(city, selectAddress, latlng.latitude.toString(), latlng.longitude.toString())
            val intent = Intent()
            intent.putExtra("extra_select_address", mapSelect)
            setResult(RESULT_OK, intent)
            finish()
            (ArouterHelper.getInstance().buildService(this, "/cynoRoRN/RnUsacentService") as ICynoRoService)
                .sLocationInfoCallback(isFromRn, mapSelect.city, mapSelect.latitude, mapSelect.longitude, mapSelect.address)
        }
    }

    private fun initMap() {
        locationClient = AMapLocationClient(this.applicationContext)
        locationOption = AMapLocationClientOption()
        // 设置定位监听
        locationClient?.setLocationListener(this)
        // 设置为高精度定位模式
        locationOption?.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        // 设置定位间隔,单位毫秒
        locationOption?.setInterval(-1000)
        // One-shot mode delivers a single fix to onLocationChanged and then stops.
        locationOption?.isOnceLocation = true
        // 设置定位参数
        locationClient?.setLocationOption(locationOption)
        // This listener drives the whole chain: camera stop leads to reverse geocode, which
        // updates the address.
        aMap!!.setOnCameraChangeListener(this)
    }

    private fun checkLocationPermission() {
        locationManager.checkLocationPermission(MapLocationPermissionCallback(this))
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finishAfterTransition()
    }

    // With GPS on, it goes straight to the permission check. Otherwise LocationManager shows a
    // prompt whose settings choice opens system location settings and whose cancel closes this
    // screen.
    private fun checkLocationSwitch() {
        locationManager.init(this)
        if (NetworkUtils.isOPenGPS(this)) {
            checkLocationPermission()
        } else {
            locationManager.checkLocation(R.string.request_location,
                R.string.request_loction_home, callback = object : LocationManager.SwitchCallback {
                    override fun toSetting() {
                        locSwitchForResult.launch(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                    }

                    override fun cancel() {
                        super.cancel()
                        finish()
                    }
                })
        }
    }


    // The previous marker is removed first, so at most one marker added by this method is on the
    // map.
    private fun addMarkersToMap() {
        if (marker != null) {
            marker?.hideInfoWindow()
            marker?.remove()
        }
        markerOption = MarkerOptions()
            .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(resources, R.mipmap.home_ic_cur_location)))
            .position(latlng)
            .title("标题")
            .snippet("详细信息")
            .draggable(true) //设置Marker可拖动
        marker = aMap!!.addMarker(markerOption)
        marker?.showInfoWindow()
    }

    override fun onResume() {
        super.onResume()
        map_view.onResume()
    }

    override fun onPause() {
        super.onPause()
        map_view.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        //高德地图需要
        map_view.onSaveInstanceState(outState)
    }

    override fun onStop() {
        super.onStop()
        // Stops location updates while the screen is not visible.
        locationClient?.stopLocation()
    }

    override fun onDestroy() {
        super.onDestroy()
        map_view.onDestroy()
        // Dropping pending messages stops a queued tip query from touching views after destroy.
        // The handler is then nulled, so later handler?.  calls do nothing.
        handler?.removeCallbacksAndMessages(null)
        handler = null
        locationManager.release()
        locationOption = null
        locationClient?.unRegisterLocationListener(this)
        locationClient?.onDestroy()
        locationClient = null
    }

    // Only resultCode 1000 is handled as success. Tips without a point are dropped and at most 10
    // are kept: for example, 14 tips with 3 pointless become 11, then the first 10. A null list
    // leaves an empty list and hides the view.
    override fun onGetInputtips(tipList: MutableList<Tip>?, resultCode: Int) {
        if (resultCode == 1000) {// 正确返回
            var filterList: MutableList<Tip> = mutableListOf()
            tipList?.let { list ->
                filterList = list.filter { it.point != null }.toMutableList()
                if (filterList.size > 10) {
                    filterList = filterList.subList(0, 10)
                }
            }
            searchTipsAdapter?.setList(filterList)
            if (CollectionUtils.isEmpty(filterList)) {
                rv_map_select_search_tips.visibility = View.GONE
            } else {
                rv_map_select_search_tips.visibility = View.VISIBLE
            }
        } else {
            ULog.e("onGetInputtips eror : ${resultCode}")
        }
    }

    override fun onPoiItemSearched(poiItem: PoiItem?, rCode: Int) {

    }

    override fun onPoiSearched(poiResult: PoiResult?, rCode: Int) {

    }

    override fun onLocationChanged(amapLocation: AMapLocation?) {
        // A null location is treated as a failure, and its error code and info are logged as null.
        if (amapLocation != null && amapLocation.errorCode == 0) {
//可在其中解析amapLocation获取相应内容。
            ULog.d("定位成功: ${amapLocation.toStr()}")
            latlng = LatLng(amapLocation.latitude, amapLocation.longitude)
            setMapCenter()
        } else {
//定位失败时，可通过ErrCode（错误码）信息来确定失败的原因，errInfo是错误信息。
            ULog.e("location Error, ErrCode:"
                    + amapLocation?.errorCode + ", errInfo:"
                    + amapLocation?.errorInfo)
        }
    }

    // Animates over 300 ms to latlng at zoom 15 with no tilt or bearing. The first call also
    // reveals the map hidden in init.
    private fun setMapCenter() {
        //把地图中心点设置为经纬度
        aMap?.animateCamera(
            CameraUpdateFactory.newCameraPosition(
                CameraPosition(
                    latlng,
                    15f, 0f, 0f
                )
            ),
            300,
            null
        )
        map_view.visibility = View.VISIBLE
    }


    // Fires for any camera movement, dragged or animated. Clearing the text also runs the
    // watcher's empty branch, which hides the list.
    override fun onCameraChange(cameraPosition: CameraPosition) {
        //设置编辑框提示
        et_map_select.hint = getString(R.string.search_address)
        et_map_select.setText("")
        rv_map_select_search_tips.visibility = View.GONE
    }

    // latlng ends up as the final camera centre, so a tip or location fix is replaced by where the
    // map actually stops.
    override fun onCameraChangeFinish(cameraPosition: CameraPosition) {
        ULog.d("onCameraChangeFinish: $cameraPosition")
        cameraPosition.target.let {
            latlng = it
            getGeocodeSearch(it)
        }
    }

    // One GeocodeSearch is created lazily and reused; resetting the listener each call has no
    // further effect. The query uses a 1000 m radius and AMap coordinates.
    private fun getGeocodeSearch(target: LatLng) {
        if (geocodeSearch == null) {
            geocodeSearch = GeocodeSearch(this)
        }
        geocodeSearch!!.setOnGeocodeSearchListener(this)
        val latLonPoint =
            LatLonPoint(target.latitude, target.longitude)
        val query = RegeocodeQuery(latLonPoint, 1000f, GeocodeSearch.AMAP)
        geocodeSearch!!.getFromLocationAsyn(query)
    }

    // Only rCode 1000 updates state. On any other code, selectAddress keeps its old value even
    // though latlng has already moved.
    override fun onRegeocodeSearched(result: RegeocodeResult?, rCode: Int) {
        if (rCode == 1000) {
            if (result != null && result.regeocodeAddress != null) {
                // The address is the district followed directly by the township, with no
                // separator.
                selectAddress = result.regeocodeAddress.district + result.regeocodeAddress.township
                tv_cur_location_bubble.text = selectAddress
                et_map_select.hint = selectAddress
                // Filling the focused field also fires the watcher and starts a tip query; the
                // cursor is moved to the end.
                if (et_map_select.hasFocus()) {
                    et_map_select.setText(selectAddress)
                    et_map_select.setSelection(selectAddress.length)
                }
                tv_cur_location_bubble.visibility = View.VISIBLE
                // Updating city scopes later tip queries and the returned result to the geocoded
                // city.
                city = result.regeocodeAddress.city
            }
        }
    }

    override fun onGeocodeSearched(result: GeocodeResult?, rCode: Int) {
    }
}
