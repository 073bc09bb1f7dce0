/*
 * Plugs four classes into the compile scope that the runtime passes to onRegister, so PHP code can
 * find them by name. getStatus reports the extension as stable.
 */
package org.talvodor.jphp.ext.dctools;

import org.talvodor.jphp.ext.dctools.classes.AES128ECBEncryption;
import org.talvodor.jphp.ext.dctools.classes.DeflateCompression;
import org.talvodor.jphp.ext.dctools.classes.DraggableTable;
import org.talvodor.jphp.ext.dctools.classes.GZipCompression;

import php.runtime.env.CompileScope;
import php.runtime.ext.support.Extension;

/**
 * Registers the PHP-facing classes of this extension, namespace DCToolsExtension, with the runtime.
 */
public class DCToolsExtension extends Extension {

    @Override
    public Status getStatus() {
        return Status.STABLE;
    }

    @Override
    public void onRegister(CompileScope scope) {
        // Each class is registered on its own, so their order does not matter; the test finds all
        // four by name.
        registerClass(scope, AES128ECBEncryption.class);
        registerClass(scope, DeflateCompression.class);
        registerClass(scope, DraggableTable.class);
        registerClass(scope, GZipCompression.class);
    }
}
