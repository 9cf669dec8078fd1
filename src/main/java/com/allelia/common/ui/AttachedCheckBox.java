/*
 * A CheckBox that also carries one arbitrary object, so code holding the view can recover the
 * associated item; the constructors pass straight through to CheckBox.
 */
package com.allelia.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * 可绑定任意数据的复选框
 * <ul>
 * <li>{@link #getAttached()} 获取绑定的数据</li>
 * <li>{@link #setAttached(Object)} 设置绑定的数据</li>
 * </ul>
 */
public class AttachedCheckBox extends CheckBox {

	/**
	 * Null until setAttached is called; getAttached returns whatever was last stored.
	 */
	private Object attached = null;
	
	public AttachedCheckBox(Context context) {
		super(context);
	}

	public AttachedCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AttachedCheckBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	
	public Object getAttached() {
		return attached;
	}

	public void setAttached(Object attached) {
		this.attached = attached;
	}

}
