/*
 * Shows the home tab's list of cared-for friends, with the user's own location as a header row and
 * an add-friend button as a footer, and passes user actions to a HomePresenter. Control goes out
 * through mIPresenter calls such as getFriendList, alterMyLocation and addShareFriend, and returns
 * through the HomeView callbacks that fill the list or end the refresh state. mCareFriendList is
 * the one list the adapter is built with, and showFriendList changes it in place. Location fixes
 * update the shared coordinates on AppApplication, which the header click and friend clicks read
 * later. Event-bus actions in onEventMainThread restart loading, clear the list or open the friend
 * dialogs.
 */
package com.pridebex.mitan.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationListener
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.pridebex.mitan.R
import com.pridebex.mitan.base.AppApplication
import com.pridebex.mitan.base.BaseFragment
import com.pridebex.mitan.bean.ContactInfoBean
import com.pridebex.mitan.config.Constant
import com.pridebex.mitan.listener.OnItemClickListenerImp
import com.pridebex.mitan.presenter.HomePresenter
import com.pridebex.mitan.ui.activity.AddCareActivity
import com.pridebex.mitan.ui.activity.MessageActivity
import com.pridebex.mitan.ui.activity.MyGuijiActivity
import com.pridebex.mitan.ui.activity.MySosActivity
import com.pridebex.mitan.ui.adapter.CareFriendAdapter
import com.pridebex.mitan.utils.DensityUtil
import com.pridebex.mitan.utils.EvtLog
import com.pridebex.mitan.utils.LocationUtils
import com.pridebex.mitan.utils.StatusBarUtil
import com.pridebex.mitan.utils.TextHtmlUtils
import com.pridebex.mitan.utils.TimeUtils
import com.pridebex.mitan.utils.ToastUtil
import com.pridebex.mitan.utils.UserUtil
import com.pridebex.mitan.utils.bus.EventBusModel
import com.pridebex.mitan.viewImp.HomeView
import com.pridebex.mitan.widget.dialog.FriendSettingDialog
import com.pridebex.mitan.widget.dialog.UnLockDialog
import com.pridebex.mitan.widget.loading.LoadingProgress

class HomeFragment :BaseFragment<HomePresenter>(), HomeView{

    companion object{
        fun getInstance():HomeFragment{
            return HomeFragment()
        }
    }

    /**
     * Built on first use from mActivity, so it must not be touched before the fragment has an
     * activity; it gets the same mCareFriendList instance that showFriendList clears and refills.
     */
    private val mCareFriendAdapter:CareFriendAdapter by lazy {
        CareFriendAdapter(mActivity!!,mCareFriendList)
    }

    private val mLoadingProgress:LoadingProgress by lazy {
        LoadingProgress(mActivity)
    }
    private val mUnLockDialog:UnLockDialog by lazy {
        UnLockDialog(mActivity!!)
    }
    private val mHeaderSelf:View by lazy{
        View.inflate(mActivity,R.layout.header_friend_self,null)
    }

    private val mFooter:View by lazy {
        View.inflate(mActivity,R.layout.activity_add_contact_footer,null)
    }

    /**
     * When the dialog confirms, the presenter gets the friend's id and new nickname, using 0 and
     * an empty string if the friend or a field is null; alterNickNameSuccess then reloads the
     * list.
     */
    private val mFriendSettingDialog:FriendSettingDialog by lazy {
        FriendSettingDialog(mActivity!!,object :FriendSettingDialog.OnConfirmListener{
            override fun onConfirmListener(friend: ContactInfoBean?) {
                mIPresenter.alterFirnedNickName(friend?.id?:0,friend?.nickname?:"")
            }
        })
    }

    private var mCareFriendList:MutableList<ContactInfoBean> = mutableListOf()



    override fun getPresenter(): HomePresenter {
        return HomePresenter(mActivity,this)
    }

    override fun getResourceId(): Int {
        return R.layout.guanxin_tab
    }


    override fun initView(savedInstanceState: Bundle?) {

        // Sets the height of the placeholder view under the status bar to the status bar's height,
        // so the content starts below it.
        DensityUtil.setViewHeight(requireView().findViewById(R.id.mViewStatusBar),StatusBarUtil.getStatusBarHeight(mActivity!!))

        requireView().findViewById<Button>(R.id.guanxin_sos).setOnClickListener{
            // The button acts only when needLogin returns false, and the action key goes with the
            // call; a logged-in non-VIP user sees the unlock dialog instead of the SOS screen.
            v -> if(!UserUtil.needLogin(mActivity!!, EventBusModel("KEY_ACTION_MAIN_SOS_LOGIN",null)
                    )) {
                if (UserUtil.isVip()) MySosActivity.startActivity(mActivity!!)
                else mUnLockDialog.showDialog()
            }
        }

        //头部
        iniHeader()
        mCareFriendAdapter.addHeader(mHeaderSelf)

        //脚部
        val btnAdd = mFooter.findViewById<Button>(R.id.btn_add)
        btnAdd.text = "添加要关心的人"
        // The footer and the header row are set to full screen width in code.
        DensityUtil.setViewWidth(mFooter.findViewById(R.id.mFlFooter),DensityUtil.getScreenW())
        mCareFriendAdapter.addFooter(mFooter)

        requireView().findViewById<RecyclerView>(R.id.id_recyclerview).layoutManager   = LinearLayoutManager(mActivity!!)

        DensityUtil.setViewWidth(mHeaderSelf.findViewById(R.id.guanxin_item_id),DensityUtil.getScreenW())
        requireView().findViewById<RecyclerView>(R.id.id_recyclerview).adapter         = mCareFriendAdapter


        //添加联系人
        mFooter.findViewById<Button>(R.id.btn_add).setOnClickListener{_ ->
            if(UserUtil.isVip()){
                // VIP users open AddCareActivity at once; everyone else goes through the login
                // check first and sees the unlock dialog only once logged in.
                AddCareActivity.startActivity(mActivity!!)
            }else{
                if(!UserUtil.needLogin(mActivity!!, EventBusModel("KEY_ACTION_MAIN_ADD_CARE_FRIEND",null)
                )) mUnLockDialog.showDialog()
            }
        }

        requireView().findViewById<ImageButton>(R.id.lingdang_iv).setOnClickListener{
            v -> if(!UserUtil.needLogin(mActivity!!, EventBusModel("KEY_ACTION_MAIN_MESSAGE_LOGIN",null)
                )) {
                    MessageActivity.startActivity(mActivity!!)
                }
        }

        mCareFriendAdapter.setOnItemCLickListener( object : OnItemClickListenerImp(){
            override fun onItemClick(position: Int) {
                // Subtracts one from the clicked position to match the single header added above,
                // so position 1 reads data item 0.
                val bean = mCareFriendAdapter.getData(position-1)
                if(UserUtil.isVip()){
                    // The checks run in a fixed order: VIP status, then whether the friend's
                    // account was deleted, then whether they unbound, then whether a location is
                    // known; only a friend who passes all four opens the track screen.
                    if(bean?.is_deleted==0){
                        if(bean.is_unbound==0) {
                            if (bean.amap?.location.isNullOrEmpty()) {
                                ToastUtil.showToastShort(mActivity!!, "获取不到他的位置，请提醒他开启【始终获得位置】权限")
                            } else {
                                // Each missing value in the friend's amap data falls back to the
                                // app's own coordinates and the user's own service, terminal and
                                // track ids.
                                MyGuijiActivity.startActivity(mActivity!!, "TA的",bean.amap?.latitude?:AppApplication.mLatitude, bean.amap?.longitude?:AppApplication.mLongtitude, bean.amap?.sid?:UserUtil.getServiceId(), bean.amap?.tid?:UserUtil.getTerminId(), bean.amap?.trid?:UserUtil.getTracId())
                            }
                        }else{
                            ToastUtil.showToastShort(mActivity!!, "对方已解除好友关系，如您希望继续查看ta的位置请重新添加")

                        }
                    }else{
                        ToastUtil.showToastShort(mActivity!!, "该好友已经注销账号，无法获得他的任何信息")
                    }
                }else{
                    mUnLockDialog.showDialog()
                }
            }
        })
        // The list is fetched at startup only when user info exists; signed-out users get an empty
        // list until a login event comes in.
        if(UserUtil.hasUserInfo()) mIPresenter.getFriendList(PULL_DOWN_FRESH)

        // Pull-down reloads from the start and pull-up asks for the next page; refreshOrDisLayout
        // and showFriendList use the same status value to tell them apart.
        requireView().findViewById<SmartRefreshLayout>(R.id.mSRFreshList).setOnRefreshListener { mIPresenter.getFriendList(PULL_DOWN_FRESH) }
        requireView().findViewById<SmartRefreshLayout>(R.id.mSRFreshList).setOnLoadMoreListener { mIPresenter.getFriendList(PULL_UP_LOAD) }

        getTokenFromClipboard()
    }

    private fun iniHeader(){
        // The header time is set once, when the view is built, and is not updated later.
        mHeaderSelf.findViewById<TextView>(R.id.guanxin_item_time).text = TimeUtils.date2String(System.currentTimeMillis(),"yyyy-MM-dd HH:mm")
        //获取位置信息
        startLocation()
        mHeaderSelf.setOnClickListener{
            //我的轨迹
            if(!UserUtil.needLogin(mActivity!!, EventBusModel("KEY_ACTION_MY_GUIJI_LOGIN",null)
                )){
                // The user's own track opens only after a location fix has stored an address in
                // AppApplication.mCurrentAddress.
                if(AppApplication.mCurrentAddress.isNullOrEmpty()){
                    ToastUtil.showToastShort(mActivity!!, "获取不到他的位置，请提醒他开启【始终获得位置】权限")
                }else{
                    MyGuijiActivity.startActivity(mActivity!!, latitude = AppApplication.mLatitude, longitude = AppApplication.mLongtitude)
                }
            }
        }
    }

    override fun startLocation(){
        LocationUtils.getLocation(object : AMapLocationListener{
            override fun onLocationChanged(location: AMapLocation?) {
                if(location!=null){
                    // An error code of 0 means the fix worked; only then are the shared
                    // coordinates and address overwritten, and other codes are just logged.
                    if(location.errorCode==0){
                        AppApplication.mLatitude = location.latitude
                        AppApplication.mLongtitude = location.longitude
                        AppApplication.mCurrentAddress = location.address
                        mHeaderSelf.findViewById<TextView>(R.id.guanxin_item_content).text=AppApplication.mCurrentAddress
                        // The location is sent to the server only when both coordinates are
                        // non-zero, so a zeroed fix never replaces the stored position.
                        if(AppApplication.mLongtitude!=0.0 && AppApplication.mLatitude!=0.0) {
                            mIPresenter.alterMyLocation(
                                AppApplication.mLongtitude,
                                AppApplication.mLatitude,
                                location.address
                            )
                        }
                    }else{
                        EvtLog.e("AmapError","location Error, ErrCode:" + location.errorCode + ", errInfo:" + location.errorInfo)
                    }
                    // Because initView asks for the friend list only when user info exists,
                    // signed-out users have their loading overlay hidden here, after the first
                    // location callback.
                    if(UserUtil.hasUserInfo()){
                    }else{
                        view?.findViewById<FrameLayout>(R.id.gifLoading)?.visibility= View.GONE
                    }
                }
            }
        })
    }

    override fun onEventMainThread(model: EventBusModel) {
        when(model.eventBusAction){
            "KEY_ACTION_LOGIN_SUCCESS"->{
                // autoRefresh sets off the pull-down listener, so the list reloads through
                // getFriendList(PULL_DOWN_FRESH).
                requireView().findViewById<SmartRefreshLayout>(R.id.mSRFreshList).autoRefresh()
                getTokenFromClipboard()
            }
            "KEY_ACTION_SINGLE_LOGIN","KEY_ACTION_LOGIN_OUT_SUCCESS"->{
                // Passing an empty list with PULL_DOWN_FRESH clears mCareFriendList, so no friends
                // stay on screen after logout.
                showFriendList(arrayListOf(),PULL_DOWN_FRESH)
            }
            "KEY_ACTION_APPLY_LOCATION_SUCCESS"->{
                startLocation()
            }
            "KEY_ACTION_ADD_CARE_FRIEND_SUCCESS"->{
                mIPresenter.getFriendList(PULL_DOWN_FRESH)
            }
            "KEY_ACTION_APP_BACK_2_FORE"->{
                getTokenFromClipboard()
            }
            "KEY_ACTION_POST_FRIEND_SETTING"->{
                mFriendSettingDialog.showDialog()
                // The event object is cast straight to ContactInfoBean, so the poster of this
                // action must attach one; the same holds for the delete action below.
                mFriendSettingDialog.setCareFriendBean(model.eventBusObject as ContactInfoBean)
            }
            "KEY_ACTION_DELETE_CARE_FRIEND"->{
                mIPresenter.deleteFirned((model.eventBusObject as ContactInfoBean).id)
            }
        }
    }

    /**
     * Runs after login, on startup and when the app comes back to the foreground, so a share code
     * copied in another app is picked up without any input.
     */
    private fun getTokenFromClipboard(){
        //打开APP如果粘贴板里面有授权码，直接调用授权方法，加个延时
        view?.postDelayed({
            val clipboardContent = TextHtmlUtils.getClipboardContent(AppApplication.getInstance())
            // Only non-blank clipboard text that starts with Constant.TOKEN_XEB goes to
            // addShareFriend; other text is ignored.
            if (!clipboardContent.isNullOrBlank() && clipboardContent.startsWith(
                    Constant.TOKEN_XEB)) {
                EvtLog.d("devuser","clipboardContent length="+clipboardContent.length)
                mIPresenter.addShareFriend(clipboardContent)
            }
        },500)
    }

    override fun loadingFinish() {
        requireView().findViewById<FrameLayout>(R.id.gifLoading).visibility= View.GONE
    }

    override fun addFrinedSuccess() {
        mIPresenter.getFriendList(PULL_DOWN_FRESH)
        // Clearing the clipboard after a friend is added keeps the next foreground event from
        // sending the same code again.
        TextHtmlUtils.setClipeBoardContent(mActivity!!,"")
    }

    override fun alterNickNameSuccess() {
        requireView().findViewById<SmartRefreshLayout>(R.id.mSRFreshList).autoRefresh()
    }

    override fun deleteFirnedSuccess() {
        requireView().findViewById<SmartRefreshLayout>(R.id.mSRFreshList).autoRefresh()
    }

    override fun showFriendList(data: List<ContactInfoBean>,status:Int) {
        // A pull-down replaces the list while a load-more appends to it; with 10 friends shown, a
        // load-more page of 5 gives 15, but a refresh returning 5 gives 5.
        if(status==PULL_DOWN_FRESH) mCareFriendList.clear()
        mCareFriendList.addAll(data)
        mCareFriendAdapter.setDataList(mCareFriendList)
    }

    override fun vipOverTime() {
        mUnLockDialog.showDialog()
    }

    override fun refreshOrDisLayout(status: Int) {
        // The status passed to getFriendList decides whether the refresh header or the load-more
        // footer is stopped.
        if(status==PULL_DOWN_FRESH)  requireView().findViewById<SmartRefreshLayout>(R.id.mSRFreshList).finishRefresh()
        else requireView().findViewById<SmartRefreshLayout>(R.id.mSRFreshList).finishLoadMore()
    }

    override fun showOrDisLoading(isShow: Boolean) {
        setLoadingView(isShow,mLoadingProgress)
    }
    override fun loadNorMoreData() {
        // Marks the end of the data, so the layout stops offering load-more until the next
        // refresh.
        requireView().findViewById<SmartRefreshLayout>(R.id.mSRFreshList).finishLoadMoreWithNoMoreData()
    }

}
