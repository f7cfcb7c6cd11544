package com.valbedor.memory;

/**
 * Title:        支付平台组件
 * Description:  缓存刷新接口方法
 */

public interface MemoryFlushInf {
	/**
	 * @return 返回值true 表示刷新成功，false 表示刷新失败
	 */
	public boolean flushMemory();
}
