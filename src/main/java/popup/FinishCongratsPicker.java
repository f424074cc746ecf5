/*
 * Returns one of six congratulation string resource ids, picked uniformly at random.
 */
package popup;

import sandbox.pixel.number.coloring.book.page.art.free.R;

public class FinishCongratsPicker {

    private static int[] getCongratsIds() {
        return new int[]{
                R.string.finish_congrats_1,
                R.string.finish_congrats_2,
                R.string.finish_congrats_3,
                R.string.finish_congrats_4,
                R.string.finish_congrats_5,
                R.string.finish_congrats_6
        };
    }

    public static int randomCongratsId() {
        int[] ids = getCongratsIds();
        int length = ids.length;
        // Math.random() is below 1, so pick falls in 0..length-1, here 0 to 5.
        int pick = (int) (Math.random() * length);
        return ids[pick];
    }
}
