/*
 * A callback for a dialog with two buttons, one method per button.
 */
package com.fentalio.dqt.callback;

/**
 * 对话框两个按钮的回调
 */
public interface IClick {
    void click1();

    void click2();
}
