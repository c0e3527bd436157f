// Stand-in for the FirebaseUI database recycler options (not served here): which ref to list and
// the model class each child becomes.
package com.firebase.ui.database;

import database.DatabaseRef;

public class FirebaseRecyclerOptions<T> {
    final DatabaseRef ref;
    final Class<T> modelClass;

    private FirebaseRecyclerOptions(DatabaseRef ref, Class<T> modelClass) {
        this.ref = ref;
        this.modelClass = modelClass;
    }

    public static class Builder<T> {
        private DatabaseRef ref;
        private Class<T> modelClass;

        /**
         * Only keeps the ref and class; FirebaseUI's builder wraps them in a live snapshot array
         * with a class parser.
         */
        public Builder<T> setQuery(DatabaseRef ref, Class<T> modelClass) {
            this.ref = ref;
            this.modelClass = modelClass;
            return this;
        }

        public FirebaseRecyclerOptions<T> build() {
            if (ref == null || modelClass == null) throw new IllegalStateException("setQuery() was not called");
            return new FirebaseRecyclerOptions<>(ref, modelClass);
        }
    }
}
