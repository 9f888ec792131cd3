package xyz.belnenix.cloudposlib.beans;

import xyz.belnenix.fwlib.http.result.ResponseResult;

/**
 * 接口返回数据：Code、Message、DetailInfo
 */
public class ResponseBean<T> extends ResponseResult<T> {
}
