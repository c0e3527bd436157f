package app.promo;

import android.app.Activity;

import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;

import g4.j0;

import ja.a0_2;

import java.util.Arrays;
import java.util.List;

import s8.c0_2;
import s8.m_2;
import s8.o_2;

import u4.k_2;

import x4.n_2;

import y6.i_2;

/**
 * One handler serves several callback interfaces; target and key hold different types depending on
 * which method is called, so the caller must pair them to match.
 */
public final class RequestHandler
        implements OnCompleteListener, n_2.a_2, k_2.g_2.a_2, y6.a_2 {
    public final Object target;
    public final Object key;

    public RequestHandler(Object target, Object key) {
        this.target = target;
        this.key = key;
    }

    /**
     * Valid only when built with a ReviewManager as target and an Activity as key, as reviewApp
     * does.
     */
    @Override
    public final void onComplete(Task task) {
        AppPromotion.handleReviewResult((ReviewManager) target, (Activity) key, task);
    }

    /**
     * Needs target to be a k_2.c_2, key to be a String, and sampleIndex to hold at least
     * batchInfo.a entries.
     */
    @Override
    public final List a(int chunk, j0 batchInfo, int[] sampleIndex) {
        k_2.c_2 parameters = (k_2.c_2) target;
        String text = (String) key;
        c0_2<Integer> copyOf = k_2.i;
        o_2.b_2 builder = o_2.b;
        // The array starts at capacity 4, so a group of up to 4 items never reallocates; when
        // batchInfo.a is 0, the loop is skipped and size stays 0.
        e.a_2.b(4, "initialCapacity");
        Object[] elements = new Object[4];
        int index = 0;
        int size = 0;
        // One entry per item of the group; the array grows when it is full.
        while (index < batchInfo.a) {
            k_2.f_2 entry = new k_2.f_2(chunk, batchInfo, index, parameters, sampleIndex[index], text);
            int newSize = size + 1;
            if (elements.length < newSize) {
                elements = Arrays.copyOf(elements, m_2.b_2.a(elements.length, newSize));
            }
            elements[size] = entry;
            index++;
            size = newSize;
        }
        // Only the first size slots are filled; any later slots are still null.
        return o_2.D(elements, size);
    }

    @Override
    public final void b(Object listener) {
        g3.b_2 callbacks = (g3.b_2) listener;
        // w runs before B on the same listener.
        callbacks.w();
        callbacks.B();
    }

    @Override
    public final Object p(i_2 result) {
        a0_2 store = (a0_2) target;
        String requestKey = (String) key;
        // Removal runs under the store's own lock. The result passes through unchanged.
        synchronized (store) {
            store.b.remove(requestKey);
            return result;
        }
    }
}
