package org.talvodor.jphp.ext.winfx.classes;

import com.sun.jna.Native;
import com.sun.jna.NativeLong;
import com.sun.jna.platform.win32.User32;
import com.sun.jna.platform.win32.WinDef.HWND;
import com.sun.jna.platform.win32.WinDef.UINT_PTR;
import com.sun.jna.platform.win32.WinNT.HRESULT;
import com.sun.jna.ptr.PointerByReference;
import com.sun.jna.win32.StdCallLibrary;

import org.talvodor.jphp.ext.winfx.WinFXExtension;

import php.runtime.annotation.Reflection;
import php.runtime.env.Environment;
import php.runtime.lang.BaseObject;
import php.runtime.reflection.ClassEntity;

/**
 * Exposed to PHP as WindowManager11; each public method finds its window by exact title through
 * FindWindow.
 */
@Reflection.Name("WindowManager11")
@Reflection.Namespace(WinFXExtension.NS)
public class DwmWindowManagerWin11 extends BaseObject {

    /**
     * JNA-интерфейс для Dwm API
     */
    private interface DwmApi extends StdCallLibrary {
        /**
         * Loaded when the interface is first initialised, so a missing dwmapi library fails on the
         * first call, not at registration.
         */
        DwmApi INSTANCE = Native.load("dwmapi", DwmApi.class);
        /**
         * StdCallLibrary matches the stdcall calling convention of Win32 API functions.
         */
        HRESULT DwmSetWindowAttribute(HWND hwnd, int dwAttribute, PointerByReference pvAttribute, NativeLong cbAttribute);
    }

    /**
     * Константы для атрибутов DWM
     */
    private static final int DWMWA_USE_IMMERSIVE_DARK_MODE = 20;
    /**
     * Attribute ids passed as dwAttribute, taken from the DWMWINDOWATTRIBUTE enumeration of
     * dwmapi.
     */
    private static final int DWMWA_BORDER_COLOR = 34;
    private static final int DWMWA_CAPTION_COLOR = 35;
    private static final int DWMWA_TEXT_COLOR = 36;
    private static final int DWMWA_SYSTEMBACKDROP_TYPE = 38;

    /**
     * Типы системного бэкдропа для Windows 11
     */
    public static final int SYSTEMBACKDROP_TYPE_AUTO = 0;  // Автоматически
    public static final int SYSTEMBACKDROP_TYPE_NONE = 1;  // Без бэкдропа
    public static final int SYSTEMBACKDROP_TYPE_MICA = 2;  // Mica эффект
    public static final int SYSTEMBACKDROP_TYPE_ACRYLIC = 3;  // Acrylic эффект
    public static final int SYSTEMBACKDROP_TYPE_TAB = 4;  // Tabbed эффект

    /**
     * Включение/отключение темного режима для окна
     * @param hWnd Дескриптор окна
     * @param useDarkMode true - включить темный режим, false - отключить
     */
    static void setUseImmersiveDarkMode(HWND hWnd, boolean useDarkMode) {
        // A null handle, as from an unmatched title, makes this a no-op rather than an error.
        if (hWnd == null) {
            return;
        }

        int value = useDarkMode ? 1 : 0;
        // Every setter here sends a pointer-sized value and gives NativeLong.SIZE as its byte
        // count.
        HRESULT result = DwmApi.INSTANCE.DwmSetWindowAttribute(
                hWnd,
                DWMWA_USE_IMMERSIVE_DARK_MODE,
                new PointerByReference(new UINT_PTR(value).toPointer()),
                new NativeLong(NativeLong.SIZE)
        );

        // Unlike the other setters, a failed result here throws instead of printing to stderr.
        if (!SUCCEEDED(result)) {
            throw new RuntimeException("Не удалось установить атрибут DWM: DWMWA_USE_IMMERSIVE_DARK_MODE");
        }
    }

    @Reflection.Signature
    public static void setDarkMode(String titleForm, boolean mode) {
        // FindWindow yields null when no top-level window has this exact title, and the helper
        // then does nothing.
        HWND hwnd = User32.INSTANCE.FindWindow(null, titleForm);

        if (mode) {
            setUseImmersiveDarkMode(hwnd, true);
        } else {
            setUseImmersiveDarkMode(hwnd, false);
        }
    }

    @Reflection.Signature
    public static void setBorderColor(String titleForm, int color) {
        HWND hwnd = User32.INSTANCE.FindWindow(null, titleForm);

        setBorderColor(hwnd, color);
    }

    @Reflection.Signature
    public static void setBackdropType(String titleForm, int type) {
        // The type is not range-checked; the SYSTEMBACKDROP_TYPE constants list the values 0 to 4.
        HWND hwnd = User32.INSTANCE.FindWindow(null, titleForm);

        setSystemBackdropType(hwnd, type);
    }

    /**
     * Установка цвета границ окна
     * @param hWnd Дескриптор окна
     * @param color Цвет в формате COLORREF (0x00BBGGRR)
     */
    private static void setBorderColor(HWND hWnd, int color) {
        if (hWnd == null) {
            return;
        }

        // Colour is a COLORREF, byte order 0x00BBGGRR, so pure red is 0x000000FF.
        HRESULT result = DwmApi.INSTANCE.DwmSetWindowAttribute(
                hWnd,
                DWMWA_BORDER_COLOR,
                new PointerByReference(new UINT_PTR(color).toPointer()),
                new NativeLong(NativeLong.SIZE)
        );

        if (!SUCCEEDED(result)) {
            System.err.println("Не удалось установить атрибут DWM: DWMWA_BORDER_COLOR");
        }
    }

    /**
     * Установка цвета заголовка окна
     * @param hWnd Дескриптор окна
     * @param color Цвет в формате COLORREF (0x00BBGGRR)
     */
    private static void setCaptionColor(HWND hWnd, int color) {
        if (hWnd == null) {
            return;
        }

        HRESULT result = DwmApi.INSTANCE.DwmSetWindowAttribute(
                hWnd,
                DWMWA_CAPTION_COLOR,
                new PointerByReference(new UINT_PTR(color).toPointer()),
                new NativeLong(NativeLong.SIZE)
        );

        if (!SUCCEEDED(result)) {
            System.err.println("Не удалось установить атрибут DWM: DWMWA_CAPTION_COLOR");
        }
    }

    /**
     * Установка цвета текста в заголовке окна
     * @param hWnd Дескриптор окна
     * @param color Цвет в формате COLORREF (0x00BBGGRR)
     */
    private static void setTextColor(HWND hWnd, int color) {
        if (hWnd == null) {
            return;
        }

        HRESULT result = DwmApi.INSTANCE.DwmSetWindowAttribute(
                hWnd,
                DWMWA_TEXT_COLOR,
                new PointerByReference(new UINT_PTR(color).toPointer()),
                new NativeLong(NativeLong.SIZE)
        );

        if (!SUCCEEDED(result)) {
            System.err.println("Не удалось установить атрибут DWM: DWMWA_TEXT_COLOR");
        }
    }

    /**
     * Установка типа системного бэкдропа (Windows 11)
     * @param hWnd Дескриптор окна
     * @param backdropType Тип бэкдропа (константы SYSTEMBACKDROP_TYPE_*)
     */
    private static void setSystemBackdropType(HWND hWnd, int backdropType) {
        if (hWnd == null) {
            return;
        }

        HRESULT result = DwmApi.INSTANCE.DwmSetWindowAttribute(
                hWnd,
                DWMWA_SYSTEMBACKDROP_TYPE,
                new PointerByReference(new UINT_PTR(backdropType).toPointer()),
                new NativeLong(NativeLong.SIZE)
        );

        if (!SUCCEEDED(result)) {
            System.err.println("Не удалось установить атрибут DWM: DWMWA_SYSTEMBACKDROP_TYPE");
        }
    }

    /**
     * Проверка результата операции
     * @param hr Результат операции
     * @return true, если операция успешна
     */
    private static boolean SUCCEEDED(HRESULT hr) {
        // HRESULT success codes have the high bit clear, so S_OK 0 and S_FALSE 1 pass, while
        // 0x80004005 is negative and fails.
        return hr.longValue() >= 0;
    }

    /**
     * Обновление окна для применения изменений
     * @param hWnd Дескриптор окна
     */
    static void redrawWindow(HWND hWnd) {
        if (hWnd == null) {
            return;
        }

        // Restore must follow minimise so the window ends in its normal visible state after the
        // repaint.
        User32.INSTANCE.ShowWindow(hWnd, User32.SW_MINIMIZE);
        User32.INSTANCE.ShowWindow(hWnd, User32.SW_RESTORE);
    }

    /**
     * Constructor form JPHP uses to create the object inside a PHP environment.
     */
    public DwmWindowManagerWin11(Environment env, ClassEntity clazz){
        super(env, clazz);
    }
}
