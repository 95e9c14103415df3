/*
 * Shared failure callback; each manager's listener interface extends it for error reporting.
 */
package biz.norsavio.com.bl.BLL;

public interface OnErrorListener {
    void didError(String message);
}
