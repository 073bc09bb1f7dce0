/*
 * Gives PHP a static setDarkMode that finds a window by title and hands its handle to
 * DwmWindowManagerWin11's helpers, which set the dark-mode attribute and then redraw.
 */
package org.talvodor.jphp.ext.winfx.classes;

import com.sun.jna.platform.win32.User32;
import com.sun.jna.platform.win32.WinDef.HWND;

import org.talvodor.jphp.ext.winfx.WinFXExtension;

import php.runtime.annotation.Reflection;
import php.runtime.env.Environment;
import php.runtime.lang.BaseObject;
import php.runtime.reflection.ClassEntity;

/**
 * Exposed to PHP as WindowManager10; finds its window by exact title through FindWindow, as
 * WindowManager11 does.
 */
@Reflection.Name("WindowManager10")
@Reflection.Namespace(WinFXExtension.NS)
public class DwmWindowManagerWin10 extends BaseObject {

    @Reflection.Signature
    public static void setDarkMode(String titleForm, boolean mode) {
        // FindWindow with a null class name matches the exact title in any window class and gives
        // null when none matches; that null goes on to both helpers as it is, and the tests expect
        // nothing to be set then.
        HWND hwnd = User32.INSTANCE.FindWindow(null, titleForm);

        DwmWindowManagerWin11.setUseImmersiveDarkMode(hwnd, mode);
        // Windows 10 does not repaint the caption by itself after the attribute changes.
        DwmWindowManagerWin11.redrawWindow(hwnd);
    }

    public DwmWindowManagerWin10(Environment env, ClassEntity clazz) {
        super(env, clazz);
    }
}
