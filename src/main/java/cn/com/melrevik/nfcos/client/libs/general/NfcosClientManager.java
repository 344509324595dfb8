package cn.com.melrevik.nfcos.client.libs.general;

import cn.com.melrevik.nfcos.communication.external.ApduExternalHandler;
import cn.com.melrevik.tsm.business.bean.Activity;
import cn.com.melrevik.tsm.business.bean.BusinessOrder;
import cn.com.melrevik.tsm.business.bean.CardAppInfo;
import cn.com.melrevik.tsm.business.bean.CardAppRecord;
import cn.com.melrevik.tsm.business.bean.LoginInfo;
import cn.com.melrevik.tsm.business.bean.MainOrder;
import cn.com.melrevik.tsm.business.bean.PayOrder;
import cn.com.melrevik.tsm.business.bean.PreDepositInfo;
import cn.com.melrevik.tsm.business.bean.TerminalBackInfo;
import cn.com.melrevik.tsm.business.enums.EnumBusinessOrderType;
import cn.com.melrevik.tsm.business.enums.EnumCardAppStatus;
import cn.com.melrevik.tsm.business.enums.EnumCardAppType;
import cn.com.melrevik.tsm.business.enums.EnumOrderStatus;
import cn.com.melrevik.tsm.business.enums.EnumOrderType;
import cn.com.melrevik.tsm.business.exception.BusinessException;

import java.util.List;

/**
 * NfcosClientManager: 业务层接口模块
 * 
 */
public interface NfcosClientManager {
	/**
	 * 用户注册
	 * @param mobileNo 注册手机号码
	 * @param auth_code 验证码
	 * @return
	 * @throws BusinessException
	 */
	public int register(String mobileNo,String auth_code)throws BusinessException;

	/**
	 * 用户登录
	 * @param user 用户名
	 * @param password 用户密码
	 * @return LoginInfo 登录信息对象
	 * @throws BusinessException
	 */
	public LoginInfo login(String user,String password) throws BusinessException;

	/**
	 * 修改用户登录密码
	 * @param oldPassword 老密码
	 * @param newPassword 新密码
	 * @return
	 * @throws BusinessException
	 */
	public int modifyPassword(String oldPassword,String newPassword) throws BusinessException;

	/**
	 * 退出登录
	 * @return
	 * @throws BusinessException
	 */
	public int logout() throws BusinessException;

	/**
	 * 申请支付
	 * @param payAmount 支付金额
	 * @param activityId 优惠活动ID
	 * @param sdkInfo 上层支付报文
	 * @param orderType 订单类型
	 * @return MainOrder 主订单
	 * @throws BusinessException
	 */
	public MainOrder applyPay(int payAmount,int activityId,byte[] sdkInfo,
			EnumCardAppType orderType) throws BusinessException;

	/**
	 * 执行支付过程(确认支付)
	 * @param orderId 订单NO
	 * @param sdkExtInfo 上层支付报文
	 * @return
	 * @throws BusinessException
	 */
	public boolean recharge(byte[] orderId,byte[] sdkExtInfo) throws BusinessException;

	/**
	 * 历史订单查询信息
	 * @param start 开始记录
	 * @param count 查询最大记录
	 * @param orderType 卡片应用类型
	 * @param status 订单状态
	 * @return
	 * @throws BusinessException
	 */
	public List<MainOrder> queryMainOrders(int start,int count, EnumCardAppType orderType,EnumOrderStatus status)
			throws BusinessException;

	/**
	 * 查询卡片列表
	 * @return
	 */
	public List<CardAppRecord> getCardAppRecords(EnumCardAppType cardAppType)throws BusinessException;

	/**
	 * 获取主订单信息
	 * @param orderId
	 * @return
	 * @throws BusinessException
	 */
	public MainOrder queryMainOrder(byte[] orderId) throws BusinessException;

	/**
	 * 支付结束反馈/同步信息
	 * @param info 上层sdk返回原始数据
	 * @return
	 */
	public int terminalFeedback(TerminalBackInfo info) throws BusinessException ;

	/**
	 * 获取卡片应用类型
	 *
	 * @return EnumCardAppType 卡片应用类型
	 * @throws BusinessException
	 */
	public EnumCardAppType getCardAppType() throws BusinessException;

	/**
	 * 获取卡片应用信息
	 * @param appId 应用ID
	 * @param cardAppType 卡片应用类型 (EnumCardAppType)
	 * @return
	 * @throws BusinessException
	 */
	public CardAppInfo getCardAppInfo(int appId,EnumCardAppType cardAppType) throws BusinessException;


    public List<Activity> queryActivities(EnumCardAppType orderType) throws BusinessException;

	public MainOrder applyRecharge(EnumCardAppType orderType,int rechargeAmount,int activityId,byte[] verifyId,byte[] sdkInfo) throws BusinessException;

	public PayOrder queryPayOrder(byte[] orderId) throws BusinessException;

    /**
     * 功能描述 : 查询预存余额
     * @param cardAppType 卡片应用类型 (EnumCardAppType)
     * @return  PreDepositInfo 预存余额信息
     * @throws BusinessException
     */
    public PreDepositInfo queryBlance4PreDeposit(EnumCardAppType cardAppType) throws BusinessException;

    /**
     * 功能描述 : 获取指定订单信息
     * @param orderNo 订单号
     * @return BusinessOrder 订单信息
     * @throws BusinessException
     */
    public BusinessOrder queryBusinessOrder(byte[] orderNo)throws BusinessException;

    /**
     * 功能描述 : 申请退款
     * @param orderNo 订单号
     * @return int 申请退款状态
     * @throws BusinessException
     */
    public int doRefund(byte[] orderNo) throws BusinessException;

    /**
     * 功能描述 : 获取发票Token
     * @param orderNo 订单号
     * @return String 发票token
     * @throws BusinessException
     */
    public String getInvoiceToken(byte[] orderNo) throws BusinessException;

	/**
	 * 提交未完成订单
	 *
	 * @param appCardNo  卡片ID
	 * @param paySdkInfo  支付sdk上送信息
	 * @return  int 提交结果
	 * @throws BusinessException
	 */
	public int doUnsolvedOrder(byte[] appCardNo,byte[] paySdkInfo)throws BusinessException;
	
	
	/**
	 * 设置设备通信接口，返回值为Apdu原始报文
	 * @param apduExternalHandler
	 */
	public void setApduExternalHandler(ApduExternalHandler apduExternalHandler);

	/**
	 *    订单取消
	 * @param orderType 订单类型
	 * @param orderNo 订单号
	 * @param extInfo
	 * @return
	 */
	public int orderCancel(EnumOrderType orderType, byte[] orderNo, byte[] extInfo) throws BusinessException ;

    /**
     * 功能描述 : 获取面值信息
     * @param cardAppType 卡片应用类型
     * @return String 面值信息
     * @throws BusinessException
     */
    public String getFaceID(EnumCardAppType cardAppType) throws BusinessException ;

    /**
     * 功能描述 : 获取有效期信息
     * @param cardAppType 卡片应用类型
     * @return String 有效期
     * @throws BusinessException
     */
    public String getTimeValidity(EnumCardAppType cardAppType) throws BusinessException ;

    /**
     * 功能描述 : 返回发行模式信息
     * @param cardAppType 卡片应用类型
     * @return String 发行模式
     * @throws BusinessException
     */
    public String getMOC(EnumCardAppType cardAppType) throws BusinessException ;


    /**
     * 功能描述 : 查询卡片状态
     * @param cardAppType 卡片应用类型
     * @return EnumCardAppStatus
     * @throws BusinessException
     */
    public EnumCardAppStatus getCardAppState(EnumCardAppType cardAppType) throws BusinessException;
    
	/**
	 * 获取应用列表
	 * @return
	 * @throws BusinessException
	 */
    public List<EnumCardAppType> getCardAppTypeList() throws BusinessException;
    
    /**
     * 查询芯片余额
     * @param orderType
     * @return
     * @throws BusinessException
     */
	public Integer getBalance(EnumCardAppType orderType) throws BusinessException;


	/**
	 * 删除应用
	 * @param applId 应用ID
	 * @param cardAppType 应用类型
	 * @param paySdkExtInfo 支付SDK扩展信息
	 * @param url 业务url
	 * @return
	 * @throws BusinessException
	 */
	public CardAppInfo deleteApp(byte[] applId,
			EnumCardAppType cardAppType, byte[] paySdkExtInfo, String url)throws BusinessException;


	/**
	 * 动态查询多笔订单
	 * @param start 起始记录
	 * @param count 获取最大条数
	 * @param cardAppType  卡片应用类型
	 * @param orderType 订单类型
	 * @param orderStatus 订单状态
	 * @return
	 * @throws BusinessException
	 */
	public List<BusinessOrder> queryBusinessOrders(int start, int count, EnumCardAppType cardAppType, EnumBusinessOrderType orderType, List<EnumOrderStatus> orderStatus)
			throws BusinessException;

	/**
	 * 获取芯片SEID
	 * @return
	 * @throws BusinessException
	 */
	byte[] getSeid4FmshChip() throws BusinessException;

	/**
	 * 获取卡片应用编码
	 * @param cardAppType 卡片应用类型
	 * @return
	 * @throws BusinessException
	 */
	public byte[] getAppNo(EnumCardAppType cardAppType) throws BusinessException;
	
	
}
