/*
 * Declares a class whose only method, init, has an empty body.
 */
package com.gb.ap4.common.internat;

public class MultiLangSupport extends Object {

	void init() {
		
	}
}
