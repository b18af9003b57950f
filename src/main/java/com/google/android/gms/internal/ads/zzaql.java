/*
 * Defines an immutable message with an int and a growable list of items. Each item holds a zzaqd
 * kind, a zzaqv status, an int and a string label. Values are set only through the nested builders
 * from zzaie and zzaig. Each builder setter calls zzann and then a private mutator on its wrapped
 * instance. Unlike zzaqj, neither type here declares getters or a byte parser. Both rely on a
 * registered default instance and on the dispatch in dynamicMethod.
 */
package com.google.android.gms.internal.ads;

public final class zzaql
extends zzaxj<zzaql, zzaql.zza>
implements zzayv {
    /**
     * Lazily created parser; volatile so the double-checked locking in GET_PARSER publishes it
     * safely across threads.
     */
    private static volatile zzaze<zzaql> zzdu;
    private static final zzaql zzgic = new zzaql();
    private int zzdi;
    private int zzghu;
    /**
     * Begins as the list from zzaxj.zzanj; zza swaps in a mutable copy before the first item is
     * added.
     */
    private zzaxs<zzaql.zzb> zzgib = zzaxj.zzanj();

    static {
        // Registers the default instance when the class loads, ahead of any builder or parser use.
        zzaxj.zza(zzaql.class, zzgic);
    }

    private zzaql() {
    }

    /**
     * Adds one item and throws NullPointerException on null; reached only through the builder's
     * zzb.
     */
    private final void zza(zzaql.zzb item) {
        if (item == null) {
            throw new NullPointerException();
        }
        if (!this.zzgib.zzakv()) {
            // Replace the immutable list with a mutable copy of larger capacity.
            zzaxs<zzaql.zzb> items = this.zzgib;
            int size = items.size();
            // An empty list is copied with room for 10; otherwise capacity doubles, e.g. 6 items
            // give room for 12.
            this.zzgib = items.zzfh(size == 0 ? 10 : size << 1);
        }
        this.zzgib.add(item);
    }

    public static zzaql.zza zzaie() {
        return (zzaql.zza) zzgic.dynamicMethod(zzaxj.zze.NEW_BUILDER, null, null);
    }

    private final void zzen(int value) {
        this.zzghu = value;
    }

    @Override
    protected final Object dynamicMethod(zzaxj.zze method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new zzaql();
            }
            case NEW_BUILDER: {
                return new zzaql.zza();
            }
            case BUILD_MESSAGE_INFO: {
                Object[] objects = new Object[]{"", "", "", zzaql.zzb.class};
                return zzaxj.zza(zzgic, "", objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return zzgic;
            }
            case GET_PARSER: {
                // Reads without locking first, then re-reads under the class lock so only one
                // parser is ever stored.
                zzaze parser = zzaql.zzdu;
                if (parser == null) {
                    synchronized (zzaql.class) {
                        parser = zzaql.zzdu;
                        if (parser == null) {
                            parser = new zzaxj.zzb<>(zzgic);
                            zzaql.zzdu = parser;
                        }
                    }
                }
                return parser;
            }
            case GET_MEMOIZED_IS_INITIALIZED: {
                // Reports initialized without checking fields, so the SET request has nothing to
                // store.
                return (byte) 1;
            }
            case SET_MEMOIZED_IS_INITIALIZED: {
                return null;
            }
            default: {
                throw new UnsupportedOperationException();
            }
        }
    }

    /**
     * Item message: the kind and status are stored as their numbers, and the label defaults to an
     * empty string rather than null.
     */
    public static final class zzb
    extends zzaxj<zzaql.zzb, zzaql.zzb.zza>
    implements zzayv {
        private static volatile zzaze<zzaql.zzb> zzdu;
        private static final zzaql.zzb zzgid = new zzaql.zzb();
        private int zzghn;
        private int zzghy;
        private int zzghz;
        private String zzggw = "";

        static {
            zzaxj.zza(zzaql.zzb.class, zzgid);
        }

        private zzb() {
        }

        /**
         * Stores the kind's number and rejects null.
         */
        private final void zza(zzaqd kind) {
            if (kind == null) {
                throw new NullPointerException();
            }
            this.zzghy = kind.getNumber();
        }

        public static zzaql.zzb.zza zzaig() {
            return (zzaql.zzb.zza) zzgid.dynamicMethod(zzaxj.zze.NEW_BUILDER, null, null);
        }

        private final void zzep(int value) {
            this.zzghz = value;
        }

        /**
         * Rejects null so the label field never holds null.
         */
        private final void zzeq(String label) {
            if (label == null) {
                throw new NullPointerException();
            }
            this.zzggw = label;
        }

        @Override
        protected final Object dynamicMethod(zzaxj.zze method, Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE: {
                    return new zzaql.zzb();
                }
                case NEW_BUILDER: {
                    return new zzaql.zzb.zza();
                }
                case BUILD_MESSAGE_INFO: {
                    Object[] objects = new Object[]{"", "", "", ""};
                    return zzaxj.zza(zzgid, "", objects);
                }
                case GET_DEFAULT_INSTANCE: {
                    return zzgid;
                }
                case GET_PARSER: {
                    zzaze parser = zzaql.zzb.zzdu;
                    if (parser == null) {
                        synchronized (zzaql.zzb.class) {
                            parser = zzaql.zzb.zzdu;
                            if (parser == null) {
                                parser = new zzaxj.zzb<>(zzgid);
                                zzaql.zzb.zzdu = parser;
                            }
                        }
                    }
                    return parser;
                }
                case GET_MEMOIZED_IS_INITIALIZED: {
                    return (byte) 1;
                }
                case SET_MEMOIZED_IS_INITIALIZED: {
                    return null;
                }
                default: {
                    throw new UnsupportedOperationException();
                }
            }
        }

        /**
         * Stores the status number and rejects null.
         */
        private final void zza(zzaqv status) {
            if (status == null) {
                throw new NullPointerException();
            }
            this.zzghn = status.getNumber();
        }

        /**
         * Item builder; zzc is overloaded for zzaqd and zzaqv, and each setter calls zzann before
         * mutating zzgui.
         */
        public static final class zza
        extends zzaxj.zza<zzaql.zzb, zzaql.zzb.zza>
        implements zzayv {
            private zza() {
                super(zzaql.zzb.zzgid);
            }

            public final zzaql.zzb.zza zzc(zzaqd kind) {
                this.zzann();
                ((zzaql.zzb) this.zzgui).zza(kind);
                return this;
            }

            public final zzaql.zzb.zza zzes(int value) {
                this.zzann();
                ((zzaql.zzb) this.zzgui).zzep(value);
                return this;
            }

            public final zzaql.zzb.zza zzex(String label) {
                this.zzann();
                ((zzaql.zzb) this.zzgui).zzeq(label);
                return this;
            }

            public final zzaql.zzb.zza zzc(zzaqv status) {
                this.zzann();
                ((zzaql.zzb) this.zzgui).zza(status);
                return this;
            }
        }

    }

    /**
     * Outer builder; zzb appends one item and zzer sets the int, and both return the builder for
     * chaining.
     */
    public static final class zza
    extends zzaxj.zza<zzaql, zzaql.zza>
    implements zzayv {
        private zza() {
            super(zzaql.zzgic);
        }

        public final zzaql.zza zzb(zzaql.zzb item) {
            this.zzann();
            ((zzaql) this.zzgui).zza(item);
            return this;
        }

        public final zzaql.zza zzer(int value) {
            this.zzann();
            ((zzaql) this.zzgui).zzen(value);
            return this;
        }

    }

}
