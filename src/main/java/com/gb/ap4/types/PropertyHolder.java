/*
 * Contract for objects that own a PropertyStore and three int flag sets, which
 * PropertyStore.getBxml overwrites from the store's flag properties.
 */
package com.gb.ap4.types;

import com.gb.ap4.gui.surveybuilder.dialogs.surveypanel.MainSurveyPanel;
import com.gb.ap4.types.properties.APProperty;

public interface PropertyHolder {
	PropertyStore getPropertyStore();

	void initPropertyStore();

	void propertyChanged(APProperty prop, MainSurveyPanel editor, Object oldValue, Object newValue);

	int getExtFlags();

	void setExtFlags(int extFlags);

	int getFlags();

	void setFlags(int flags);

	int getLogicFlags();

	void setLogicFlags(int logicFlag);

}
