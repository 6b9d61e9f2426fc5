/*
 * Wraps one shared random generator to produce floats in a range or below a bound, and ints below
 * a bound.
 */
package ru.cynetro.android.zakazaka.snow;

class Random {

    private static final java.util.Random RANDOM = new java.util.Random();

    /**
     * The bounds may be in either order: from 5 and to 2 give min 2 and width 3, so results fall
     * in [2, 5).
     */
    float getRandom(float from, float to) {
        float min = Math.min(from, to);
        return getRandom(Math.max(from, to) - min) + min;
    }

    float getRandom(float odds) {
        return RANDOM.nextFloat() * odds;
    }

    /**
     * odds must be positive, since nextInt rejects zero or negative bounds; the result falls in
     * [0, odds).
     */
    int getRandom(int odds) {
        return RANDOM.nextInt(odds);
    }

}
