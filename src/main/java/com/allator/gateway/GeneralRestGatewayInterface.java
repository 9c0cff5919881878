package com.allator.gateway;

import java.util.Map;

/**
 * Contract for gateways that handle a request inside the program instead of over the network;
 * failures are reported through errMsg rather than only by the return value.
 */
public interface GeneralRestGatewayInterface{
	/**
	 * 供程序内部自行消化处理此请求
	 * @param paramsMap key=>value key包含service和key值
	 * @param errMsg 失败时，返回错误信息
	 * @return 结果数据
	 */
	public String delegateHandleRequest(Map<String,String> paramsMap,StringBuilder errMsg)throws RuntimeException;
}
