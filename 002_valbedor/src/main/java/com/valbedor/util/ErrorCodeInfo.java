/*
 * Holds integer result codes grouped by hundreds: 0 for success, 1xx for bad request fields, 2xx
 * for plain-text and signature steps, 3xx for query, response and data operations, 4xx for
 * database connection and null errors, and 5xx for the EBC group.
 */
package com.valbedor.util;

public class ErrorCodeInfo {

	/**
	 * QUERY_SUCC and SUCC_CODE are both 0, so a caller comparing a code cannot tell which of the
	 * two was meant.
	 */
	public static final int QUERY_SUCC=0;	//	成功	该交易在银联系统存在
	
	public static final int SUCC_CODE = 0;

	public static final int MERID_ERROR = 101; // 商户代码有误

	public static final int ORDID_ERROR = 102; // 订单号有误

	public static final int TRANS_DATE_ERROR = 103; // 交易日期有误

	public static final int TRANS_TYPE_ERROR = 104; // 交易类型有误

	public static final int MERID_LENGTH_ERROR = 105; // 商户代码应为15位或10位

	public static final int ORDID_LENGTH_ERROR = 106; // 订单号应为10位，12位，20位

	public static final int TRANS_DATE_LENGTH_ERROR = 107; // 交易日期应为8位

	public static final int TRANS_TYPE_LENGTH_ERROR = 108; // 交易类型应为4位

	public static final int VERSION_ERROR = 109; // 版本号有误

	public static final int VERSION_DATA_ERROR = 110; // 版本号指定报文数据结构不一致

	public static final int MER_REQ_LAWLESS = 111; // 该商户请求数据不合规

	public static final int TRANS_TYPE_LAWLESS = 112; // 该商户交易类型不合规

	public static final int BATCH_LENGTH_ERROR = 113; // 批次号应为3位

	public static final int RESV_LENGTH_ERROR = 114; // 保留域超过最大长度

	public static final int QUERY_COND_ERROR = 115; // 查询条件有误

	/**
	 * AMOUT_ERROR (116) and AMOUNT_ERROR (119) are separate codes: by their comments, 116 is a bad
	 * amount itself and 119 an amount that disagrees with the original transaction.
	 */
	public static final int AMOUT_ERROR = 116; // 交易金额有误

	public static final int PRIV1_ERROR = 117; // 提交信息有误

	public static final int CHKVALUE_ERROR = 118; // 签名数据有误

	public static final int AMOUNT_ERROR = 119; // 交易金额较原交易金额有误

	public static final int REFUND_AMOUNT_ERROR = 120; // 退货金额有误

	public static final int REFUND_AMOUNT_NOEQ_ERROR = 121; // 退货金额与原交易金额不一致

	/**
	 * Codes 120 to 123 narrow a refund amount fault: any bad value, not equal to the original, not
	 * above zero, or above the original.
	 */
	public static final int REFUND_AMOUNT_NOLESS_ERROR = 122; // 退货金额不能小于或等于0

	public static final int REFUND_AMOUNT_BIG_ERROR = 123; // 退货金额不能大于原金额

	public static final int PLAIN_DATA_ERROR = 201; // 生成明文时,发生错误

	public static final int SIGN_DATA_ERROR = 202; // 签名时,发生错误

	public static final int SIGN_ERROR = 203; // 签名报文数据不正确

	public static final int VERIFY_ERROR = 204; // 验签错误

	public static final int REFUND_LOG_ADD_ERROR = 205; // 不能保存退货日志

	public static final int QUERY_DATA_ERROR = 301; // 该商户没有查询权限

	public static final int QUERY_DATABASE_ERROR = 302; // 查询数据库操作失败

	public static final int RESPONSE_ENCAP_ERROR = 303; // 封装响应报文错误

	public static final int RESPONSE_DATA_ERROR = 304; // 返回数据不正确

	public static final int FLOW_CONTROL_ERROR = 305; // 流量控制错误

	public static final int INSERT_DATA_ERROR = 306; // 数据库操作失败
	
	/**
	 * 307 marks an empty query result, apart from 302, a failed query operation.
	 */
	public static final int DATA_NOT_FOUND = 307; // 数据库查询结果为空

	public static final int DB_CONNECT_ERROR = 401; // 数据库连接错误

	public static final int DB_QUERY_ERROR = 402; // 数据库查询错误

	public static final int NULL_POINTER_ERROR = 403; // 空指针

	/**
	 * Codes 501 to 509 carry no description here; only their names tell them apart.
	 */
	public static final int EBC_PARAM_ERROR = 501;

	public static final int EBC_BANK_LIST_EMPTY = 502;

	public static final int EBC_MAP_INIT_ERROR = 503;

	public static final int EBC_BANK_NAME_ERROR = 504;

	public static final int EBC_PROVINCE_NAME_ERROR = 505;

	public static final int EBC_CITY_NAME_ERROR = 506;

	public static final int EBC_EBANK_CODE_FOUND_ERROR = 507;

	public static final int EBC_BANK_MAP_INIT_ERROR = 508;

	public static final int EBC_PROVINCE_MAP_INIT_ERROR = 509;
}
