/*
 * Holds three ints, readable through the getters or the public fields directly, with no checks on
 * their values.
 */
package tuple;

public class Triple {

    public int alpha;
    public int beta;
    public int gamma;

    public Triple(int alpha, int beta, int gamma) {

        this.alpha = alpha;
        this.beta = beta;
        this.gamma = gamma;
    }

    public int getAlpha() {
        return this.alpha;
    }

    public int getBeta() {
        return this.beta;
    }

    public int getGamma() {
        return this.gamma;
    }
}
