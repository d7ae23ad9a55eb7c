package com.melnovex;

/**
 * Receives the outcome of an HttpThreadedRequest, on the request's own thread.
 */
public interface HttpHandlerRequest
{
	/**
	 * On failure success is false and datas is empty; the two ids come back as given.
	 */
	public void HttpHandleResponse(boolean success, String datas, long request_id, long uid);
}
