/*
 * Pages through ItemBean lists forward, backward or by page number, and reports totals.
 */
package com.eldanex.common.util;

import java.util.List;

public interface IPagedResult {
	public void reset();
	
	public List<ItemBean> next() throws NoNextPageException;
	public List<ItemBean> previous() throws NoPrevPageException;
	public List<ItemBean> get(long pageNum) throws Exception;
	public long getTotal();
	public long getDisplayCount();
}
