/*
 * Shows a terminal's recorded track on an AMap map for a time window the user picks. The companion
 * startActivity packs ids and a location into extras, and initView reads them back, sets up the
 * map, marks that location, and wires the time labels and the query button. A query clears the
 * earlier drawing, then queryTrack pages through the track service, adding each page to
 * mQueryTrackPoints until a page comes back short. handleLocation then smooths and filters the
 * points, draws a polyline and animates a start marker along it. The window lives only as
 * "yyyy-MM-dd HH:mm" text in two labels, which both the picker and the query parse back.
 */
package com.pridebex.mitan.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View

import androidx.core.content.ContextCompat

import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle
import com.amap.api.maps.model.Polyline
import com.amap.api.maps.model.PolylineOptions
import com.amap.api.maps.utils.SpatialRelationUtil
import com.amap.api.maps.utils.overlay.MovingPointOverlay
import com.amap.api.track.query.entity.Point
import com.amap.api.track.query.model.QueryTrackRequest
import com.amap.api.track.query.model.QueryTrackResponse
import com.bigkoo.pickerview.TimePickerView
import com.bigkoo.pickerview.listener.CustomListener
import com.pridebex.mitan.R
import com.pridebex.mitan.base.AppApplication
import com.pridebex.mitan.base.BaseActivity
import com.pridebex.mitan.listener.SimpleOnTrackListener
import com.pridebex.mitan.presenter.EmptyPresenter
import com.pridebex.mitan.utils.DensityUtil
import com.pridebex.mitan.utils.EvtLog
import com.pridebex.mitan.utils.StatusBarUtil
import com.pridebex.mitan.utils.TimeUtils
import com.pridebex.mitan.utils.ToastUtil
import com.pridebex.mitan.utils.UserUtil
import com.pridebex.mitan.viewImp.EmptyView
import com.pridebex.mitan.widget.PathSmoothTool
import com.pridebex.mitan.widget.loading.LoadingProgress
import kotlinx.android.synthetic.main.guiji_guiji_layout.*

import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * State here is shared across asynchronous callbacks: mQueryTrackPoints and mCurrentPage carry
 * over between pages of one query, while mAllPoints, mPolyline and smoothMarker describe what is
 * currently drawn.
 */
class MyGuijiActivity : BaseActivity<EmptyPresenter>(), EmptyView {
    private var marker: Marker? = null
    /**
     * These three ids, together with the time window, make up every QueryTrackRequest; initView
     * sets them once, from extras or from UserUtil.
     */
    private var mTerminalId: Long = 0
    private var mTrackId: Long = 0
    private var mServiceId: Long = 0
    /**
     * This is the point marked on the map when the screen opens; it is (0,0) when the extras are
     * absent.
     */
    private var mLatitude: Double = 0.0
    private var mLongtitude: Double = 0.0
    /**
     * Sent as is_fill, and isBindRoad as correctionOption; both are reset to false when a response
     * has no tracks.
     */
    private var isRecoup: Boolean = false
    /**
     * Remembers which label the open picker edits, because the select listener reads it only after
     * the user confirms.
     */
    private var mIsStart: Boolean = false
    private val mLoadingProgress by lazy { LoadingProgress(this@MyGuijiActivity) }
    protected var timePickerView: TimePickerView? = null
    private var mPolyline: Polyline? = null
    /**
     * Holds the smoothed, filtered points of the current drawing; startMove overwrites one element
     * and passes a subList view of it to the overlay.
     */
    private var mAllPoints: ArrayList<LatLng> = ArrayList()
    private var smoothMarker: MovingPointOverlay? = null
    private var isBindRoad: Boolean = false
    /**
     * The page number for the next request counts from 1; clearTracksOnMap resets it and each full
     * page increments it.
     */
    private var mCurrentPage: Int = 1
    /**
     * Raw points collected from all pages of the running query; they are drawn only once the last
     * page has arrived.
     */
    private val mQueryTrackPoints = ArrayList<Point>()
    private var mTitle: String = "我的"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Sizes the spacer view to the status bar height.
        DensityUtil.setViewHeight(findViewById(R.id.mViewStatusBar), StatusBarUtil.getStatusBarHeight(this))
        initView(savedInstanceState)
    }

    private fun initView(savedInstanceState: Bundle?) {
        mTitle = intent.getStringExtra("title") ?: "我的"
        mLatitude = intent.getDoubleExtra("latitude",0.0)
        mLongtitude = intent.getDoubleExtra("longtitude",0.0)


        // Missing extras fall back to the same UserUtil values the companion uses as defaults, so
        // both entry paths agree.
        mServiceId = intent.getLongExtra("serviceId",  UserUtil.getServiceId())
        mTerminalId = intent.getLongExtra("tClientId", UserUtil.getTerminId())
        mTrackId = intent.getLongExtra("trid",UserUtil.getTracId())
        tv_title.text = mTitle + "轨迹"
        //获取地图控件引用
        mapView.onCreate(savedInstanceState)
        // The zoom of 14 is short-lived, because initLocationPoint moves the camera again at zoom
        // 17.
        mapView.map.moveCamera(CameraUpdateFactory.zoomTo(14f))
        val mySettings = mapView.map.uiSettings
        mySettings.logoBottomMargin = -100
        mySettings.isMyLocationButtonEnabled = false
        mySettings.isZoomControlsEnabled = false
        //开启定位图层
        mapView.map.isMyLocationEnabled = true
        // The map locates every 2000 ms, but showMyLocation(false) keeps the location dot off the
        // map.
        mapView.map.myLocationStyle = MyLocationStyle().interval(2000).showMyLocation(false).myLocationType(MyLocationStyle.LOCATION_TYPE_FOLLOW)
        initLocationPoint()

        tv_left.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })
        // The default window ends now and starts at getBeforeNumdate(now, 3); both labels use the
        // pattern that queryTrack and chooseStartAndEnd parse.
        tv_end_time.text = TimeUtils.date2String(System.currentTimeMillis(), "yyyy-MM-dd HH:mm")
        tv_start_time.text = TimeUtils.getBeforeNumdate(System.currentTimeMillis(), 3, "yyyy-MM-dd HH:mm")
        tv_start_time.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                chooseStartAndEnd(true)
            }
        })
        tv_start_time_tip.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                chooseStartAndEnd(true)
            }
        })
        tv_end_time.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                chooseStartAndEnd(false)
            }
        })
        iv_query.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The loader shows first, and clearTracksOnMap must run before queryTrack so that
                // paging restarts at page 1 with empty lists; otherwise old points would mix into
                // the new track.
                showOrDisLoading(true)
                clearTracksOnMap()
                queryTrack(mTrackId)
                EvtLog.d("Location", "trackId=$mTrackId");
            }
        })
    }

    private fun initLocationPoint() {
        try {
            // Without location extras this marks (0,0).
            val latLng = LatLng(mLatitude, mLongtitude)
            EvtLog.d("Location", "mLongtitude="+mLongtitude+",mLatitude="+mLatitude+",,,latLng="+latLng);

            val option = MarkerOptions()
            option.position(latLng)
            option.icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_trace_end))
            mapView.map.addMarker(option)
            // Centres on the marked point at zoom 17, with a 30 degree tilt and no bearing.
            mapView.map.moveCamera(CameraUpdateFactory.newCameraPosition(CameraPosition(latLng, 17f, 0f, 30f)));
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * 添加轨迹到地图
     */
    private fun addPolylineInPlayGround() {
        // The line takes mAllPoints as they are at call time, so handleLocation must finish
        // filling them first.
        val playgroundPolylineOptions = PolylineOptions().addAll(mAllPoints).useGradient(false).width(DensityUtil.dip2px(3.5f).toFloat())
        mPolyline = mapView.map.addPolyline(playgroundPolylineOptions)
        mPolyline!!.setColor(ContextCompat.getColor(this, R.color.colorAccent))

        // The bounds include only the first and the last point, and a single point is skipped
        // because it gives no span.
        if (mAllPoints.size > 1) {
            //获取轨迹坐标点
            val builder = LatLngBounds.Builder()
            builder.include(mAllPoints[0])
            builder.include(mAllPoints[mAllPoints.size - 1])


            val bounds = builder.build()
            mapView.map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100))
        }
    }

    /**
     * Undoes one query's results so the next one starts fresh.
     */
    private fun clearTracksOnMap() {
        //清除上一次绘制的轨迹
        mQueryTrackPoints.clear()
        if (null != smoothMarker) {
            // The overlay is only stopped here, and it is kept for reuse by startMove.
            smoothMarker!!.stopMove()
        }
        mAllPoints.clear();
        if (null != mPolyline) {
            mPolyline!!.remove()
        }
        mCurrentPage = 1

    }

    /**
     * Smooths the raw points, keeps the usable ones, then draws them and starts the animation in
     * that order.
     */
    private fun handleLocation(paramLocationInfoRes: List<Point>) {
        val smoothPaths = trackSmoothHandle(paramLocationInfoRes)

        smoothPaths?.let {
            if (!it.isEmpty()) {
                for (point in it) {
                    // Only points with both coordinates strictly positive are kept, so (0,0) or
                    // negative values are dropped before drawing.
                    if (point.latitude > 0 && point.longitude > 0) {
                        val tr_point = LatLng(point.latitude, point.longitude)
                        mAllPoints.add(tr_point)
                    }
                }
                addPolylineInPlayGround()
                startMove()
            }
        }

    }

    /**
     * At least two points are needed for bounds and movement, so a single point draws a line but
     * never moves.
     */
    private fun startMove() {
        if (mAllPoints.size > 1) {
            //获取轨迹坐标点

            val builder = LatLngBounds.Builder()
            builder.include(mAllPoints[0])
            builder.include(mAllPoints[mAllPoints.size - 1])
            val bounds = builder.build()
            mapView.map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50))
            // The start marker and its MovingPointOverlay are created once and then reused for
            // every later query. clearTracksOnMap only stops the movement and never discards the
            // overlay; onDestroy destroys it.
            if (null == smoothMarker) {
                val startMarker = mapView.map.addMarker(MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_trace_start))
                        .anchor(0.5f, 0.5f))
                marker = startMarker
                smoothMarker = MovingPointOverlay(mapView.map, startMarker)

            }

            // calShortestDistancePoint returns the index of the path point nearest the first
            // point. That element is replaced by the first point, and the motion runs from that
            // index to the end.
            val drivePoint = mAllPoints[0]
            val pair = SpatialRelationUtil.calShortestDistancePoint(mAllPoints,drivePoint)
            mAllPoints.set(pair.first,drivePoint)
            val subList = mAllPoints.subList(pair.first,mAllPoints.size)

            //设置平滑移动的轨迹list
            smoothMarker?.setPoints(subList)
            //设置平滑移动的总时间
            smoothMarker?.setTotalDuration(20)
            //开始移动
            smoothMarker?.startSmoothMove()
            marker?.showInfoWindow()
        }


    }

    /**
     * Every call shown here passes mTrackId, so the -1 default is not used.
     */
    private fun queryTrack(trackId: Long = -1) {
        val serviceId = mServiceId
        val terminalId = mTerminalId

        //查询所有的轨迹点
        val startTime = TimeUtils.string2Date(tv_start_time.text.toString().trim(), "yyyy-MM-dd HH:mm").time
        val endTime = TimeUtils.string2Date(tv_end_time.text.toString().trim(), "yyyy-MM-dd HH:mm").time

        val denoise = 1
        val correctionOption = if (isBindRoad) 1 else 0
        val threshold = 0
        val is_fill = if (isRecoup) 1 else 0
        val recoupGap = 1000
        val containPoints = 1
        val page = mCurrentPage
        val pageSize = 700
        val request = QueryTrackRequest(serviceId, terminalId, trackId, startTime,
                endTime, denoise, correctionOption, threshold, 0, is_fill, recoupGap, containPoints, page, pageSize)

        // Results arrive in the callback, which either asks for the next page or ends the query
        // and hides the loader on every branch.
        AppApplication.getInstance().aMapTrackClient.queryTerminalTrack(request, object : SimpleOnTrackListener() {
            override fun onQueryTrackCallback(queryTrackResponse: QueryTrackResponse?) {
                if (queryTrackResponse!!.isSuccess) {
                    val tracks = queryTrackResponse.tracks
                    if (tracks.isNotEmpty()) {
                        // Only the first returned track is read; points in any other track are
                        // ignored.
                        val lastOne = tracks[0]
                        val points = lastOne.points
                        if (points != null && points.size > 0) {
                            EvtLog.d(TAG, "points = " + points.size)
                            mQueryTrackPoints.addAll(points)
                            // 一页取满时继续查询下一页
                            if (points.size >= pageSize) {
                                mCurrentPage++
                                queryTrack(mTrackId)
                            } else {
                                handleLocation(mQueryTrackPoints)
                                showOrDisLoading(false)
                            }
                        } else if (mQueryTrackPoints.isNotEmpty()) {
                            // The page before was full and this one is empty: draw what came.
                            handleLocation(mQueryTrackPoints)
                            showOrDisLoading(false)
                        } else {
                            ToastUtil.showToastShort(this@MyGuijiActivity, "该时间段没有轨迹")
                            showOrDisLoading(false)
                        }
                    } else {
                        showOrDisLoading(false)
                        // An empty track list also switches road binding and gap filling off for
                        // later queries.
                        isBindRoad = false
                        isRecoup = false
                        ToastUtil.showToastShort(this@MyGuijiActivity, "该时间段没有轨迹")
                        EvtLog.d(TAG, "未获取到轨迹")

                    }
                } else {
                    showOrDisLoading(false)
                    ToastUtil.showToastShort(this@MyGuijiActivity, "该时间段没有轨迹")
                    EvtLog.d(TAG, "查询历史轨迹失败")
                }
            }
        })
    }


    /**
     * The picker opens on the date shown in the label being edited.
     */
    private fun chooseStartAndEnd(isStart: Boolean) {
        this.mIsStart = isStart
        val calendar = Calendar.getInstance()
        if (this.mIsStart) {
            calendar.time = TimeUtils.string2Date(tv_start_time.text.toString().trim(), "yyyy-MM-dd HH:mm")
        } else {
            calendar.time = TimeUtils.string2Date(tv_end_time.text.toString().trim(), "yyyy-MM-dd HH:mm")
        }

        setTimePickerView(calendar, TimePickerView.OnTimeSelectListener { date, v ->
            if (this.mIsStart) {
                // A future date is rejected with a toast and leaves both labels unchanged.
                if (date.time > System.currentTimeMillis()) {
                    ToastUtil.showToastShort(this@MyGuijiActivity, "开始时间不能大于当前时间哦")
                } else {
                    tv_start_time.text = TimeUtils.date2String(date, "yyyy-MM-dd HH:mm")
                    // If the new start is not before the end, the end moves to
                    // getAfterNumdate(start, 3), or to now if that would lie in the future.
                    if (date.time >= TimeUtils.string2Date(tv_end_time.text.toString().trim(), "yyyy-MM-dd HH:mm").time) {
                        if (TimeUtils.string2Date(TimeUtils.getAfterNumdate(date.time, 3), "yyyy-MM-dd HH:mm").time > System.currentTimeMillis()) {
                            tv_end_time.text = TimeUtils.date2String(System.currentTimeMillis(), "yyyy-MM-dd HH:mm")
                        } else {
                            tv_end_time.text = TimeUtils.getAfterNumdate(date.time, 3)
                        }

                    } else {
                        // If the end is still later than getAfterNumdate(start, 24), it is pulled
                        // back to that time, which caps the window's length.
                        if (TimeUtils.string2Date(TimeUtils.getAfterNumdate(date.time, 24), "yyyy-MM-dd HH:mm").time < TimeUtils.string2Date(tv_end_time.text.toString().trim(), "yyyy-MM-dd HH:mm").time) {
                            tv_end_time.text = TimeUtils.getAfterNumdate(date.time, 24)
                        }

                    }

                }


            } else {
                if (date.time > System.currentTimeMillis()) {
                    ToastUtil.showToastShort(this@MyGuijiActivity, "结束时间不能大于当前时间哦")
                } else {

                    tv_end_time.text = TimeUtils.date2String(date, "yyyy-MM-dd HH:mm")
                    // The end time applies the mirror rules: a start at or after the new end moves
                    // to getBeforeNumdate(end, 3), and a start earlier than getBeforeNumdate(end,
                    // 24) is pulled up to it.
                    if (date.time <= TimeUtils.string2Date(tv_start_time.text.toString().trim(), "yyyy-MM-dd HH:mm").time) {
                        tv_start_time.text = TimeUtils.getBeforeNumdate(date.time, 3)
                    } else {
                        if (TimeUtils.string2Date(TimeUtils.getBeforeNumdate(date.time, 24), "yyyy-MM-dd HH:mm").time > TimeUtils.string2Date(tv_start_time.text.toString().trim(), "yyyy-MM-dd HH:mm").time) {
                            tv_start_time.text = TimeUtils.getBeforeNumdate(date.time, 24)
                        }

                    }

                }
            }
        })
        timePickerView?.show()
    }


    private fun setTimePickerView(selectDate: Calendar, listener: TimePickerView.OnTimeSelectListener) {
        // This is now. Together with monthStartDate it bounds the picker from the first of the current
        // month up to the present moment.
        val nowDate = Calendar.getInstance(Locale.ENGLISH)
        val monthStartDate = Calendar.getInstance(Locale.ENGLISH)

        // Only year, month and day are set, so the lower bound keeps the current time of day; the
        // month given to Calendar.set counts from 0.
        monthStartDate.set(TimeUtils.getCurentYear(Date(System.currentTimeMillis())), TimeUtils.getCurentMonth(Date(System.currentTimeMillis())) - 1, 1)

        timePickerView = TimePickerView.Builder(this, listener)
                .setLayoutRes(R.layout.pickerview_time, object : CustomListener {
                    override fun customLayout(v: View) {
                        v.findViewById<View>(R.id.btnSubmit).setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View) {
                                // returnData hands the chosen date to the listener given to the
                                // Builder, and the picker is dismissed only afterwards.
                                timePickerView?.returnData()
                                timePickerView?.dismiss()
                            }
                        })

                        v.findViewById<View>(R.id.btnCancel).setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View) {
                                timePickerView?.dismiss()
                            }
                        })
                    }
                })
                .setContentSize(18)
                .setDividerColor(resources.getColor(R.color.color_cc_cc_cc))
                .setBgColor(Color.WHITE)
                .setTextColorCenter(resources.getColor(R.color.black))
                .setType(booleanArrayOf(true, true, true, true, true, false))
                .setLabel("", "", "", "", "", "")
                .setLineSpacingMultiplier(1.8f)
                .isCenterLabel(true)
                .setDate(selectDate)
                .setTextXOffset(-60, 0, 60, 0, 0, 0)
                .setRangDate(monthStartDate, nowDate)
                .build()
    }

    /**
     * 轨迹平滑处理
     */
    private fun trackSmoothHandle(points: List<Point>): List<LatLng> {
        // The raw points become LatLng in order, and PathSmoothTool at intensity 4 returns the
        // smoothed list that handleLocation filters.
        val tool = PathSmoothTool()
        tool.intensity = 4
        val lagLngList = ArrayList<LatLng>()
        for (p in points) {
            val mLatLng = LatLng(p.lat, p.lng)
            lagLngList.add(mLatLng)
        }
        return tool.pathOptimize(lagLngList)
    }


    /**
     * Every query path ends by calling this with false, whether it succeeds, finds nothing or
     * fails.
     */
    fun showOrDisLoading(isShow: Boolean) {
        setLoadingView(isShow, mLoadingProgress)
    }

    override fun getPresenter(): EmptyPresenter {
        return EmptyPresenter(this, this)
    }

    override fun getResourceId(): Int {
        return R.layout.guiji_guiji_layout
    }


    override fun onPause() {
        super.onPause()
        mapView.onPause()
    }

    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The overlay is destroyed before the map view it animates on.
        smoothMarker?.destroy()
        mapView.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The map view saves its own state into the same bundle, and initView hands that bundle
        // back to mapView.onCreate.
        mapView.onSaveInstanceState(outState)
    }


    companion object {
        /**
         * The extra keys must match those initView reads, including the spelling "longtitude"; the
         * defaults mirror the fallbacks in initView.
         */
        fun startActivity(activity: Activity, title: String = "我的", latitude: Double, longitude: Double, serviceId: Long = UserUtil.getServiceId(), tClientId: Long = UserUtil.getTerminId(), trid: Long = UserUtil.getTracId()) {
            val intent = Intent(activity, MyGuijiActivity::class.java)
            intent.putExtra("title", title)
            intent.putExtra("latitude", latitude)
            intent.putExtra("longtitude", longitude)
            intent.putExtra("serviceId", serviceId)
            intent.putExtra("tClientId", tClientId)
            intent.putExtra("trid", trid)
            activity.startActivity(intent)
        }
    }

}
