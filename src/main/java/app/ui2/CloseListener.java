/*
 * Callback interface with two no-argument notifications, one for opening and one for closing.
 */
package app.ui2;

public interface CloseListener
{
    void onOpen();
    void onClose();
}
