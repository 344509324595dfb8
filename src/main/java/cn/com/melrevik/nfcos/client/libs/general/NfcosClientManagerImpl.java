/*
 * Implements the card and TSM operations on two pieces of shared state: the APDU handler set by
 * setApduExternalHandler and the session stored by login. Card calls run inside onCard, which
 * disconnects in a finally block, and use transmit, which completes 61xx and 6Cxx answers. TSM
 * calls run through tsm and request, which encode a TsmProtocol message, exchange it over a
 * SocketFrame and reject replies with a wrong code, missing mandatory tags or a non-OK result. The
 * public methods are synchronized, so calls on the shared instance run one at a time.
 */
package cn.com.melrevik.nfcos.client.libs.general;

import static cn.com.melrevik.nfcos.client.libs.general.TsmProtocol.*;

import cn.com.melrevik.communication.message.IMessage;
import cn.com.melrevik.communication.message.ITag;
import cn.com.melrevik.communication.message.exception.FMCommunicationMessageException;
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
import cn.com.melrevik.tsm.business.enums.EnumTradeType;
import cn.com.melrevik.tsm.business.exception.BusinessException;
import cn.com.melrevik.tsm.business.exception.ErrorMsg;
import cn.com.melrevik.util.FM_Bytes;
import cn.com.melrevik.util.log.FMLog;
import cn.com.melrevik.util.log.LogFactory;
import cn.com.melrevik.util.socket.SocketFrame;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The SDK's business layer. Card reads are APDUs (PBOC e-purse) sent through the ApduExternalHandler,
 * one power-on session per call. Account and order calls go to the TSM (TsmProtocol messages over a
 * SocketFrame connection to bleswiping.tsm.host:bleswiping.tsm.port); recharge, doUnsolvedOrder and
 * deleteApp run the APDU scripts the TSM sends and report every response back until the TSM sends
 * no more.
 */
class NfcosClientManagerImpl implements NfcosClientManager {
	private static final String TAG = "NfcosClientManager";
	private static final int TIMEOUT = 15000;
	private static final byte[] SELECT_3F01 = FM_Bytes.hexStringToBytes("00A40000023F01");
	private static final byte[] GET_CPLC = FM_Bytes.hexStringToBytes("80CA9F7F00");
	/** READ BINARY of the public information file, SFI 0x15, 30 bytes. */
	private static final byte[] READ_PUBLIC_INFO = FM_Bytes.hexStringToBytes("00B095001E");
	private static final byte[] GET_BALANCE = FM_Bytes.hexStringToBytes("805C000204");
	/** Records are read with READ RECORD 00 B2 nn C4 17: SFI 0x18, 23 bytes each. */
	private static final int RECORD_COUNT = 10;
	private static final int RECORD_LENGTH = 23;
	private static final int SW_OK = 0x9000;
	private static final int SW_NO_RECORD = 0x6A83;

	private final FMLog log = LogFactory.getInstance().getLog();
	private ApduExternalHandler apduHandler;
	private LoginInfo loginInfo;

	/**
	 * The body of a TSM call; tsm turns any message exception it throws into TSM_BAD_REPLY.
	 */
	private interface TsmCall<T> {
		T run() throws BusinessException, FMCommunicationMessageException;
	}

	/**
	 * The body of a card call, which onCard runs between connecting and disConnect.
	 */
	private interface CardCall<T> {
		T run() throws BusinessException;
	}

	@Override
	public synchronized void setApduExternalHandler(ApduExternalHandler apduExternalHandler) {
		this.apduHandler = apduExternalHandler;
	}

	// ---------------------------------------------------------------- card

	/**
	 * Runs call in one power-on session of the secure element.
	 */
	private <T> T onCard(CardCall<T> call) throws BusinessException {
		// No card call can run without a handler, so setApduExternalHandler must come first.
		if (apduHandler == null) {
			throw new BusinessException(ErrorMsg.NO_HANDLER);
		}
		// An existing connection is reused; otherwise connect has to succeed.
		if (!apduHandler.isConnect() && !apduHandler.connect()) {
			throw new BusinessException(ErrorMsg.CARD_NO_RESPONSE);
		}
		try {
			return call.run();
		} finally {
			// Disconnecting here ends the session even when the call throws, so any steps that
			// rely on an earlier SELECT must run inside the same call.
			apduHandler.disConnect();
		}
	}

	private byte[] exchange(byte[] cApdu) throws BusinessException {
		byte[] rApdu = apduHandler.handle(cApdu);
		// A response needs at least SW1 and SW2; a null or shorter answer counts as no card
		// response.
		if (rApdu == null || rApdu.length < 2) {
			throw new BusinessException(ErrorMsg.CARD_NO_RESPONSE);
		}
		return rApdu;
	}

	static int sw(byte[] rApdu) {
		// The status word is the last two bytes of the response, so a response ending in 90 00
		// gives 0x9000.
		return FM_Bytes.bytesToInt(rApdu, rApdu.length - 2, 2);
	}

	/**
	 * Sends one C-APDU and returns data and SW. A 61xx answer is completed with GET RESPONSE, a 6Cxx
	 * answer makes the last command go again with Le = xx.
	 */
	byte[] transmit(byte[] cApdu) throws BusinessException {
		byte[] data = new byte[0];
		byte[] rApdu = exchange(cApdu);
		// At most 16 follow-up rounds are made; after them the last answer is returned as it is.
		for (int turn = 0; turn < 16; turn++) {
			int sw1 = rApdu[rApdu.length - 2] & 0xFF;
			byte sw2 = rApdu[rApdu.length - 1];
			// For 61xx the data received so far is kept and xx more bytes are fetched, so 61 10
			// leads to GET RESPONSE 00 C0 00 00 10.
			if (sw1 == 0x61) {
				data = FM_Bytes.join(data, Arrays.copyOf(rApdu, rApdu.length - 2));
				cApdu = new byte[]{0x00, (byte) 0xC0, 0x00, 0x00, sw2};
				rApdu = exchange(cApdu);
			} else if (sw1 == 0x6C) {
				// A 5-byte command, or one of 6 + Lc bytes, already ends in Le, which gets
				// replaced; a header-plus-data command gets Le appended. After 6C 17 the command
				// is sent again ending in 17.
				boolean hasLe = cApdu.length == 5 || cApdu.length == 6 + (cApdu[4] & 0xFF);
				cApdu = hasLe ? cApdu.clone() : Arrays.copyOf(cApdu, cApdu.length + 1);
				cApdu[cApdu.length - 1] = sw2;
				rApdu = exchange(cApdu);
			} else {
				break;
			}
		}
		// The data gathered in 61xx rounds comes before the final answer, which keeps its own
		// status word.
		return FM_Bytes.join(data, rApdu);
	}

	/**
	 * Sends one C-APDU that must end in 9000 and returns the response data.
	 */
	private byte[] command(byte[] cApdu) throws BusinessException {
		// Any status other than 9000 is thrown through swError; the returned array leaves out the
		// two status bytes.
		byte[] rApdu = transmit(cApdu);
		int sw = sw(rApdu);
		if (sw != SW_OK) {
			throw swError(sw);
		}
		return Arrays.copyOf(rApdu, rApdu.length - 2);
	}

	/**
	 * The error for a status word the card answered: its id is the status word in hex.
	 */
	static BusinessException swError(int sw) {
		// Known status words get a fixed text, and any other gets a generic text carrying the id,
		// which is the status word's two bytes in hex.
		String id = FM_Bytes.bytesToHexString(FM_Bytes.intToBytes(sw, 2));
		String desc;
		switch (sw) {
			case 0x6A82:
				desc = "卡片应用不存在";
				break;
			case 0x6A81:
			case 0x6283:
				desc = "卡片应用已锁定";
				break;
			case 0x9302:
				desc = "圈存校验失败";
				break;
			case 0x9401:
				desc = "卡片余额不足";
				break;
			case 0x6985:
				desc = "卡片使用条件不满足";
				break;
			default:
				desc = "卡片操作失败(" + id + ")";
				break;
		}
		return new BusinessException(id, desc);
	}

	private static byte[] select(EnumCardAppType type) {
		byte[] aid = FM_Bytes.hexStringToBytes(type.getAid());
		// SELECT by name: 00 A4 04 00, then the AID length, then the AID taken from the type.
		return FM_Bytes.join(new byte[]{0x00, (byte) 0xA4, 0x04, 0x00, (byte) aid.length}, aid);
	}

	private void selectApp(EnumCardAppType type) throws BusinessException {
		// Both selects must answer 9000; 3F01 is selected after the AID for the file reads that
		// follow.
		command(select(type));
		command(SELECT_3F01);
	}

	private EnumCardAppStatus appState(EnumCardAppType type) throws BusinessException {
		// transmit is used instead of command, so a failing SELECT becomes a status rather than an
		// exception; every other status word maps to STATUS_UNKNOW.
		switch (sw(transmit(select(type)))) {
			case SW_OK:
				return EnumCardAppStatus.STATUS_INSTALLED;
			case 0x6A82:
				return EnumCardAppStatus.STATUS_NOT_INSTALLED;
			case 0x6A81:
			case 0x6283:
				return EnumCardAppStatus.STATUS_LOCKED;
			default:
				return EnumCardAppStatus.STATUS_UNKNOW;
		}
	}

	/**
	 * The public information file: issuer id(8) | app type(1) | app version(1) | app serial number(10)
	 * | start date(4) | expiry date(4) | issuer FCI(2, byte 0 = issue mode).
	 */
	private byte[] publicInfo(final EnumCardAppType type) throws BusinessException {
		return onCard(() -> {
			selectApp(type);
			byte[] info = command(READ_PUBLIC_INFO);
			// The 30 bytes cover every field the getters cut out, up to the issue mode at offset
			// 28.
			if (info.length < 30) {
				throw new BusinessException(ErrorMsg.CARD_BAD_DATA);
			}
			return info;
		});
	}

	private int balance(EnumCardAppType type) throws BusinessException {
		selectApp(type);
		byte[] balance = command(GET_BALANCE);
		// The e-purse balance must be exactly 4 bytes; anything else counts as bad card data.
		if (balance.length != 4) {
			throw new BusinessException(ErrorMsg.CARD_BAD_DATA);
		}
		return FM_Bytes.bytesToInt(balance, 0, 4);
	}

	/**
	 * A 23-byte e-purse record: ATC(2) | overdraft(3) | amount(4) | type(1) | terminal(6) |
	 * date(4, BCD yyyyMMdd) | time(3, BCD HHmmss); null when its type is unknown.
	 */
	static CardAppRecord parseRecord(byte[] record) throws BusinessException {
		// The shown caller passes the whole response, status word included, and only the first 23
		// bytes are read.
		if (record.length < RECORD_LENGTH) {
			throw new BusinessException(ErrorMsg.CARD_BAD_DATA);
		}
		// Byte 9 is the trade type; an unknown type gives null, and the caller skips such a
		// record.
		EnumTradeType type = EnumTradeType.valueOf(record[9]);
		if (type == null) {
			return null;
		}
		// The fields kept are the ATC from bytes 0-1, the amount from 5-8, and the date 16-19 and
		// time 20-22 as hex, which turns BCD straight into its digits.
		return new CardAppRecord(FM_Bytes.bytesToInt(record, 0, 2), type, FM_Bytes.bytesToInt(record, 5, 4),
				FM_Bytes.bytesToHexString(Arrays.copyOfRange(record, 16, 20)),
				FM_Bytes.bytesToHexString(Arrays.copyOfRange(record, 20, 23)));
	}

	@Override
	public synchronized byte[] getSeid4FmshChip() throws BusinessException {
		byte[] cplc = onCard(() -> command(GET_CPLC));
		// A response wrapped in its 9F 7F tag drops the tag and its length byte before the fields
		// are cut out.
		if (cplc.length > 3 && cplc[0] == (byte) 0x9F && cplc[1] == 0x7F) {
			cplc = Arrays.copyOfRange(cplc, 3, cplc.length);
		}
		// 18 bytes reach the end of the IC batch identifier, and the joined result is 4 + 6 = 10
		// bytes.
		if (cplc.length < 18) {
			throw new BusinessException(ErrorMsg.CARD_BAD_DATA);
		}
		// IC fabricator, IC type, IC serial number, IC batch identifier
		return FM_Bytes.join(Arrays.copyOfRange(cplc, 0, 4), Arrays.copyOfRange(cplc, 12, 18));
	}

	@Override
	public synchronized EnumCardAppStatus getCardAppState(final EnumCardAppType cardAppType) throws BusinessException {
		return onCard(() -> appState(cardAppType));
	}

	/**
	 * Like the getters below it, this reads the public information file in a card session of its
	 * own through publicInfo.
	 */
	@Override
	public synchronized String getFaceID(EnumCardAppType cardAppType) throws BusinessException {
		// the printed number: the last 16 digits of the application serial number
		return FM_Bytes.bytesToHexString(Arrays.copyOfRange(publicInfo(cardAppType), 12, 20));
	}

	/**
	 * Offsets 10-19 hold the whole 10-byte application serial number.
	 */
	@Override
	public synchronized byte[] getAppNo(EnumCardAppType cardAppType) throws BusinessException {
		return Arrays.copyOfRange(publicInfo(cardAppType), 10, 20);
	}

	/**
	 * Offsets 24-27 hold the expiry date, returned as hex.
	 */
	@Override
	public synchronized String getTimeValidity(EnumCardAppType cardAppType) throws BusinessException {
		return FM_Bytes.bytesToHexString(Arrays.copyOfRange(publicInfo(cardAppType), 24, 28));
	}

	/**
	 * Offset 28 is the first byte of the issuer FCI (the issue mode), returned as two hex digits.
	 */
	@Override
	public synchronized String getMOC(EnumCardAppType cardAppType) throws BusinessException {
		return FM_Bytes.bytesToHexString(Arrays.copyOfRange(publicInfo(cardAppType), 28, 29));
	}

	@Override
	public synchronized Integer getBalance(final EnumCardAppType orderType) throws BusinessException {
		// Selects the application and reads its balance in one session.
		return onCard(() -> balance(orderType));
	}

	@Override
	public synchronized List<CardAppRecord> getCardAppRecords(final EnumCardAppType cardAppType) throws BusinessException {
		return onCard(() -> {
			selectApp(cardAppType);
			List<CardAppRecord> records = new ArrayList<CardAppRecord>();
			// Record numbers start at 1; 6A83 means there is no record n and ends the list early.
			for (int n = 1; n <= RECORD_COUNT; n++) {
				byte[] rApdu = transmit(new byte[]{0x00, (byte) 0xB2, (byte) n, (byte) 0xC4, RECORD_LENGTH});
				if (sw(rApdu) == SW_NO_RECORD) {
					break;
				}
				if (sw(rApdu) != SW_OK) {
					throw swError(sw(rApdu));
				}
				CardAppRecord record = parseRecord(rApdu);
				if (record == null) {
					log.info(TAG, "record of unknown type skipped: " + FM_Bytes.bytesToHexString(rApdu));
				} else {
					records.add(record);
				}
			}
			return records;
		});
	}

	@Override
	public synchronized EnumCardAppType getCardAppType() throws BusinessException {
		List<EnumCardAppType> types = getCardAppTypeList();
		// No installed type is reported with the same 6A82 error as a missing application.
		if (types.isEmpty()) {
			throw swError(0x6A82);
		}
		// The first installed type in the order of EnumCardAppType.values().
		return types.get(0);
	}

	@Override
	public synchronized List<EnumCardAppType> getCardAppTypeList() throws BusinessException {
		return onCard(() -> {
			List<EnumCardAppType> types = new ArrayList<EnumCardAppType>();
			// One SELECT per known type, all within one session.
			for (EnumCardAppType type : EnumCardAppType.values()) {
				if (appState(type) == EnumCardAppStatus.STATUS_INSTALLED) {
					types.add(type);
				}
			}
			return types;
		});
	}

	/**
	 * appId is not needed: the type names the applet.
	 */
	@Override
	public synchronized CardAppInfo getCardAppInfo(int appId, final EnumCardAppType cardAppType) throws BusinessException {
		return onCard(() -> {
			EnumCardAppStatus status = appState(cardAppType);
			if (status != EnumCardAppStatus.STATUS_INSTALLED) {
				// A type that is not installed yields its status with no serial number and a
				// balance of 0.
				return new CardAppInfo(cardAppType, status, null, 0);
			}
			int balance = balance(cardAppType);
			// balance has just selected the application, so the public file is read without
			// selecting it again.
			byte[] info = command(READ_PUBLIC_INFO);
			return new CardAppInfo(cardAppType, status, Arrays.copyOfRange(info, 10, 20), balance);
		});
	}

	// ---------------------------------------------------------------- TSM

	private <T> T tsm(TsmCall<T> call) throws BusinessException {
		// A BusinessException passes through unchanged; only message encoding or decoding errors
		// become TSM_BAD_REPLY.
		try {
			return call.run();
		} catch (FMCommunicationMessageException e) {
			log.error(TAG, e.getMessage());
			throw new BusinessException(ErrorMsg.TSM_BAD_REPLY);
		}
	}

	/**
	 * Sends one request and returns the TSM's reply; a reply with another result than "0000"
	 * becomes a BusinessException with the TSM's result code and text.
	 */
	private IMessage request(int code, ITag... tags) throws BusinessException, FMCommunicationMessageException {
		byte[] out = message(code, tags).toBytes();
		// Host and port are read from system properties on each request, so a change takes effect
		// with the next call; when they are missing, localhost and DEFAULT_PORT are used.
		String host = System.getProperty(HOST_PROPERTY, "localhost");
		int port = Integer.getInteger(PORT_PROPERTY, DEFAULT_PORT);
		byte[] in;
		try {
			in = SocketFrame.exchange(host, port, TIMEOUT, out);
		} catch (IOException | RuntimeException e) {
			// Any I/O or runtime failure of the exchange is logged with the address and reported
			// as TSM_UNREACHABLE.
			log.error(TAG, "TSM " + host + ":" + port + " " + e);
			throw new BusinessException(ErrorMsg.TSM_UNREACHABLE);
		}
		// A reply that does not decode throws FMCommunicationMessageException, which tsm turns
		// into TSM_BAD_REPLY.
		IMessage reply = handler().createMessage(in);
		// The reply code must be the request code plus REPLY, and the reply must carry every
		// mandatory tag of its definition.
		if (reply.getCode() != code + REPLY || !reply.isValid()) {
			throw new BusinessException(ErrorMsg.TSM_BAD_REPLY);
		}
		String result = text(reply, RESULT_CODE);
		// The TSM's own result code and description become the exception's id and text.
		if (!RESULT_OK.equals(result)) {
			throw new BusinessException(result, text(reply, RESULT_DESC));
		}
		return reply;
	}

	private ITag session() throws BusinessException, FMCommunicationMessageException {
		// Every call that needs a session fails here before anything is sent if there has been no
		// login.
		if (loginInfo == null) {
			throw new BusinessException(ErrorMsg.NOT_LOGGED_IN);
		}
		return tag(SESSION, loginInfo.getSession());
	}

	private static ITag arg(byte id, byte[] value) throws BusinessException, FMCommunicationMessageException {
		// Required arguments: a null value is rejected as BAD_REQUEST, while optional tags are
		// simply left out.
		if (value == null) {
			throw new BusinessException(ErrorMsg.BAD_REQUEST);
		}
		return tag(id, value);
	}

	private static ITag arg(byte id, String value) throws BusinessException, FMCommunicationMessageException {
		if (value == null) {
			throw new BusinessException(ErrorMsg.BAD_REQUEST);
		}
		return tag(id, value);
	}

	/**
	 * Runs the APDU scripts of reply (its C_APDU tags) and of each following reply. Each script stops
	 * at the first response that is not 9000; the responses go back in a SCRIPT_RESULT request.
	 */
	private IMessage runScripts(IMessage reply) throws BusinessException, FMCommunicationMessageException {
		List<byte[]> script = all(reply, C_APDU);
		// Runs until a reply carries no C_APDU tag; that last reply is returned for its order
		// status.
		while (!script.isEmpty()) {
			List<ITag> results = new ArrayList<ITag>();
			// Each SCRIPT_RESULT starts with the session, followed by one R_APDU for each command
			// that ran.
			results.add(session());
			for (byte[] cApdu : script) {
				byte[] rApdu = transmit(cApdu);
				results.add(tag(R_APDU, rApdu));
				// A non-9000 response is still reported, but the commands after it are not sent.
				if (sw(rApdu) != SW_OK) {
					break;
				}
			}
			reply = request(SCRIPT_RESULT, results.toArray(new ITag[0]));
			script = all(reply, C_APDU);
		}
		return reply;
	}

	/**
	 * A load request for an order, its scripts run in one card session; the order's state afterwards.
	 */
	private EnumOrderStatus load(final int code, final byte[] orderId, final byte[] sdkInfo) throws BusinessException {
		// The card stays connected through every script round of the TSM exchange.
		return onCard(() -> tsm(() -> {
			IMessage reply = request(code, session(), arg(ORDER_ID, orderId),
					(sdkInfo == null) ? null : tag(SDK_INFO, sdkInfo));
			// The order status comes from the last reply, the one without scripts.
			return EnumOrderStatus.valueOf(intVal(runScripts(reply), ORDER_STATUS));
		}));
	}

	private static MainOrder mainOrder(byte[] value) throws FMCommunicationMessageException {
		// Order tags hold encoded messages of their own, decoded with the same handler: a main
		// order contains business orders and pay orders.
		IMessage m = handler().createMessage(value);
		List<BusinessOrder> businessOrders = new ArrayList<BusinessOrder>();
		for (byte[] b : all(m, BUSINESS_ORDER)) {
			businessOrders.add(businessOrder(b));
		}
		List<PayOrder> payOrders = new ArrayList<PayOrder>();
		for (byte[] p : all(m, PAY_ORDER)) {
			IMessage pm = handler().createMessage(p);
			payOrders.add(new PayOrder(intVal(pm, ACTIVITY_OR_CHANNEL), text(pm, THIRD_PAY_INFO)));
		}
		return new MainOrder(bytes(m, ORDER_ID), businessOrders.toArray(new BusinessOrder[0]),
				payOrders.toArray(new PayOrder[0]));
	}

	private static BusinessOrder businessOrder(byte[] value) throws FMCommunicationMessageException {
		IMessage m = handler().createMessage(value);
		return new BusinessOrder(bytes(m, ORDER_ID), bytes(m, MAIN_ORDER_ID),
				EnumOrderStatus.valueOf(intVal(m, ORDER_STATUS)), intVal(m, AMOUNT), text(m, TRADE_DATE),
				text(m, TRADE_TIME), text(m, SERIAL_NO), intVal(m, INVOICE_STATUS));
	}

	private static List<MainOrder> mainOrders(IMessage reply) throws FMCommunicationMessageException {
		List<MainOrder> orders = new ArrayList<MainOrder>();
		for (byte[] value : all(reply, MAIN_ORDER)) {
			orders.add(mainOrder(value));
		}
		return orders;
	}

	@Override
	public synchronized int register(final String mobileNo, final String auth_code) throws BusinessException {
		return tsm(() -> {
			request(REGISTER, arg(USER, mobileNo), arg(PASSWORD, auth_code));
			return 0;
		});
	}

	@Override
	public synchronized LoginInfo login(final String user, final String password) throws BusinessException {
		return tsm(() -> {
			IMessage reply = request(LOGIN, arg(USER, user), arg(PASSWORD, password));
			// The session is kept for all later calls until logout.
			loginInfo = new LoginInfo(bytes(reply, SESSION));
			return loginInfo;
		});
	}

	@Override
	public synchronized int modifyPassword(final String oldPassword, final String newPassword) throws BusinessException {
		return tsm(() -> {
			request(MODIFY_PASSWORD, session(), arg(PASSWORD, oldPassword), arg(NEW_PASSWORD, newPassword));
			return 0;
		});
	}

	/**
	 * Ends the TSM session; without a session there is nothing to end.
	 */
	@Override
	public synchronized int logout() throws BusinessException {
		if (loginInfo == null) {
			return 0;
		}
		try {
			return tsm(() -> {
				request(LOGOUT, session());
				return 0;
			});
		} finally {
			// The session is dropped even when the LOGOUT request fails.
			loginInfo = null;
		}
	}

	@Override
	public synchronized MainOrder applyPay(final int payAmount, final int activityId, final byte[] sdkInfo,
			final EnumCardAppType orderType) throws BusinessException {
		// The reply's MAIN_ORDER tag is decoded into the returned order; SDK_INFO is sent only
		// when it is given.
		return tsm(() -> mainOrder(bytes(request(APPLY_PAY, session(), tag(AMOUNT, payAmount),
				tag(ACTIVITY_OR_CHANNEL, activityId), (sdkInfo == null) ? null : tag(SDK_INFO, sdkInfo),
				tag(CARD_APP_TYPE, orderType.getId())), MAIN_ORDER)));
	}

	/**
	 * Same order as applyPay; the TSM has no separate verification step, so verifyId is not sent.
	 */
	@Override
	public synchronized MainOrder applyRecharge(EnumCardAppType orderType, int rechargeAmount, int activityId,
			byte[] verifyId, byte[] sdkInfo) throws BusinessException {
		return applyPay(rechargeAmount, activityId, sdkInfo, orderType);
	}

	/**
	 * Loads a paid order onto the card.
	 *
	 * @return true when the TSM reports the order done
	 */
	@Override
	public synchronized boolean recharge(byte[] orderId, byte[] sdkExtInfo) throws BusinessException {
		// Only EnumOrderStatus.success gives true; any other final status gives false.
		return load(RECHARGE, orderId, sdkExtInfo) == EnumOrderStatus.success;
	}

	/**
	 * Settles an order whose load was sent to the card without a confirmed outcome: the TSM checks
	 * the card and either closes the order or completes the load. The caller (SHReader) passes the
	 * order number first.
	 *
	 * @return 0 when the order ends done, 1 otherwise
	 */
	@Override
	public synchronized int doUnsolvedOrder(byte[] orderNo, byte[] paySdkInfo) throws BusinessException {
		return (load(DO_UNSOLVED_ORDER, orderNo, paySdkInfo) == EnumOrderStatus.success) ? 0 : 1;
	}

	@Override
	public synchronized List<MainOrder> queryMainOrders(final int start, final int count,
			final EnumCardAppType orderType, final EnumOrderStatus status) throws BusinessException {
		// A null status sends no ORDER_STATUS tag, so orders of every status are listed.
		return tsm(() -> mainOrders(request(QUERY_MAIN_ORDERS, session(), tag(START, start), tag(COUNT, count),
				tag(CARD_APP_TYPE, orderType.getId()), (status == null) ? null : tag(ORDER_STATUS, status.getId()))));
	}

	@Override
	public synchronized MainOrder queryMainOrder(final byte[] orderId) throws BusinessException {
		return tsm(() -> mainOrder(bytes(request(QUERY_MAIN_ORDER, session(), arg(ORDER_ID, orderId)), MAIN_ORDER)));
	}

	/**
	 * A null status list asks for orders of every status.
	 */
	@Override
	public synchronized List<BusinessOrder> queryBusinessOrders(final int start, final int count,
			final EnumCardAppType cardAppType, final EnumBusinessOrderType orderType,
			final List<EnumOrderStatus> orderStatus) throws BusinessException {
		return tsm(() -> {
			List<ITag> tags = new ArrayList<ITag>(Arrays.asList(session(), tag(START, start), tag(COUNT, count),
					tag(CARD_APP_TYPE, cardAppType.getId()), tag(BUSINESS_ORDER_TYPE, orderType.getId())));
			// One ORDER_STATUS tag is sent for each requested status.
			if (orderStatus != null) {
				for (EnumOrderStatus status : orderStatus) {
					tags.add(tag(ORDER_STATUS, status.getId()));
				}
			}
			List<BusinessOrder> orders = new ArrayList<BusinessOrder>();
			for (byte[] value : all(request(QUERY_BUSINESS_ORDERS, tags.toArray(new ITag[0])), BUSINESS_ORDER)) {
				orders.add(businessOrder(value));
			}
			return orders;
		});
	}

	@Override
	public synchronized BusinessOrder queryBusinessOrder(final byte[] orderNo) throws BusinessException {
		return tsm(() -> businessOrder(bytes(request(QUERY_BUSINESS_ORDER, session(), arg(ORDER_ID, orderNo)),
				BUSINESS_ORDER)));
	}

	@Override
	public synchronized PayOrder queryPayOrder(byte[] orderId) throws BusinessException {
		PayOrder[] payOrders = queryMainOrder(orderId).getPayOrders();
		// Only the main order's first pay order is returned, or null when it has none.
		return (payOrders.length == 0) ? null : payOrders[0];
	}

	@Override
	public synchronized String getInvoiceToken(final byte[] orderNo) throws BusinessException {
		// Returns the reply's INVOICE_TOKEN tag as text.
		return tsm(() -> text(request(GET_INVOICE_TOKEN, session(), arg(ORDER_ID, orderNo)), INVOICE_TOKEN));
	}

	@Override
	public synchronized int doRefund(final byte[] orderNo) throws BusinessException {
		return tsm(() -> {
			request(DO_REFUND, session(), arg(ORDER_ID, orderNo));
			return 0;
		});
	}

	@Override
	public synchronized int orderCancel(final EnumOrderType orderType, final byte[] orderNo, final byte[] extInfo)
			throws BusinessException {
		return tsm(() -> {
			request(ORDER_CANCEL, session(), tag(ORDER_TYPE, orderType.getId()), arg(ORDER_ID, orderNo),
					(extInfo == null) ? null : tag(SDK_INFO, extInfo));
			return 0;
		});
	}

	@Override
	public synchronized int terminalFeedback(final TerminalBackInfo info) throws BusinessException {
		return tsm(() -> {
			request(TERMINAL_FEEDBACK, session(), arg(ORDER_ID, info.getOrderId()),
					(info.getSdkInfo() == null) ? null : tag(SDK_INFO, info.getSdkInfo()));
			return 0;
		});
	}

	@Override
	public synchronized List<Activity> queryActivities(final EnumCardAppType orderType) throws BusinessException {
		return tsm(() -> {
			List<Activity> activities = new ArrayList<Activity>();
			for (byte[] value : all(request(QUERY_ACTIVITIES, session(), tag(CARD_APP_TYPE, orderType.getId())),
					ACTIVITY)) {
				// Each ACTIVITY tag holds an encoded message with the activity id and its name.
				IMessage m = handler().createMessage(value);
				activities.add(new Activity(intVal(m, ACTIVITY_OR_CHANNEL), text(m, NAME)));
			}
			return activities;
		});
	}

	@Override
	public synchronized PreDepositInfo queryBlance4PreDeposit(final EnumCardAppType cardAppType)
			throws BusinessException {
		// The pre-deposit balance is the AMOUNT tag of the reply.
		return tsm(() -> new PreDepositInfo(intVal(request(QUERY_PRE_DEPOSIT, session(),
				tag(CARD_APP_TYPE, cardAppType.getId())), AMOUNT)));
	}

	/**
	 * Has the TSM remove the applet from the card with the script it sends.
	 *
	 * @return the application as the card shows it afterwards
	 */
	@Override
	public synchronized CardAppInfo deleteApp(final byte[] applId, final EnumCardAppType cardAppType,
			final byte[] paySdkExtInfo, final String url) throws BusinessException {
		return onCard(() -> tsm(() -> {
			// The AID, SEID and URL tags are sent only when given, and the returned scripts run in
			// the card session opened here.
			runScripts(request(DELETE_APP, session(), tag(CARD_APP_TYPE, cardAppType.getId()),
					(applId == null) ? null : tag(AID, applId), (paySdkExtInfo == null) ? null : tag(SEID, paySdkExtInfo),
					(url == null) ? null : tag(URL, url)));
			// The state is read after the scripts, in the same session, so it reports what the
			// card shows now.
			return new CardAppInfo(cardAppType, appState(cardAppType), null, 0);
		}));
	}
}
