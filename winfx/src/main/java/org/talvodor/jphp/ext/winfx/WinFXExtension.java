/*
 * Registers the Windows 11 and Windows 10 window-manager classes with the PHP runtime's compile
 * scope, and reports the extension as beta.
 */
package org.talvodor.jphp.ext.winfx;

import org.talvodor.jphp.ext.winfx.classes.DwmWindowManagerWin10;
import org.talvodor.jphp.ext.winfx.classes.DwmWindowManagerWin11;

import php.runtime.env.CompileScope;
import php.runtime.ext.support.Extension;

public class WinFXExtension extends Extension {

    /**
     * Namespace referenced by each registered class's Namespace annotation; each doubled backslash
     * in the Java literal yields the single PHP namespace separator.
     */
    public static final String NS = "php\\demonck\\winfx";

    @Override
    public Status getStatus(){
        return Status.BETA;
    }

    @Override
    public void onRegister(CompileScope scope) {
        registerClass(scope, DwmWindowManagerWin11.class);
        registerClass(scope, DwmWindowManagerWin10.class);
    }
}
