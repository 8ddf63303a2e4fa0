/*
 * Offers three callbacks: any number of Integers, a boolean result, or a count.
 */
package listener;

public interface Callback {

    public void onValues(Integer... values);

    public void onResult(boolean flag);

    public void onCount(int count);
}
