// Stand-in for the FirebaseUI database recycler adapter (not served here): lists one model object
// per child of a database node, filled field by field from the child's JSON object.
package com.firebase.ui.database;

import android.util.Log;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import database.DbError;
import database.Snapshot;
import database.ValueListener;
import snapshot.ChildNode;

public abstract class FirebaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private final FirebaseRecyclerOptions<T> options;
    private final List<T> items = new ArrayList<>();
    private boolean listening;

    private final ValueListener listener = new ValueListener() {
        @Override
        public void onDataChange(Snapshot s) {
            // Each change clears and refills the whole list with notifyDataSetChanged;
            // FirebaseUI's adapter tracks children one by one and sends item-level insert, change,
            // move and remove notifications.
            items.clear();
            for (ChildNode c : s.node) items.add(toModel(c.node));
            notifyDataSetChanged();
            onDataChanged();
        }

        @Override
        public void onCancelled(DbError e) {
            // Only logs here; FirebaseUI's adapter hands the error to an overridable onError.
            Log.w("FirebaseRecyclerAdapter", "read of " + options.ref + " failed: " + e.getMessage());
        }
    };

    public FirebaseRecyclerAdapter(FirebaseRecyclerOptions<T> options) {
        this.options = options;
    }

    public void startListening() {
        if (listening) return;
        listening = true;
        options.ref.addValueListener(listener);
    }

    public void stopListening() {
        listening = false;
        options.ref.removeListener(listener);
    }

    /** Called after each load, once the adapter has been notified. */
    public void onDataChanged() {
    }

    protected abstract void onBindViewHolder(VH holder, int position, T model);

    @Override
    public void onBindViewHolder(VH holder, int position) {
        onBindViewHolder(holder, position, items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private T toModel(Object node) {
        Class<T> type = options.modelClass;
        if (type.isInstance(node)) return type.cast(node);
        Map<?, ?> map = node instanceof Map ? (Map<?, ?>) node : Collections.emptyMap();
        try {
            Constructor<T> ctor = type.getDeclaredConstructor();
            ctor.setAccessible(true);
            T model = ctor.newInstance();
            // Sets every non-static declared field by name, private ones included; Firebase's own
            // mapping goes through public fields and setters.
            for (Field f : type.getDeclaredFields()) {
                Object v = map.get(f.getName());
                if (v == null || Modifier.isStatic(f.getModifiers())) continue;
                f.setAccessible(true);
                f.set(model, convert(v, f.getType()));
            }
            return model;
        } catch (ReflectiveOperationException | IllegalArgumentException e) {
            throw new RuntimeException("cannot make " + type.getName() + " from " + node + ": " + e, e);
        }
    }

    private static Object convert(Object v, Class<?> t) {
        if (t == String.class) return String.valueOf(v);
        if (v instanceof Number) {
            Number n = (Number) v;
            if (t == int.class || t == Integer.class) return n.intValue();
            if (t == long.class || t == Long.class) return n.longValue();
            if (t == double.class || t == Double.class) return n.doubleValue();
            if (t == float.class || t == Float.class) return n.floatValue();
        }
        return v;
    }
}
