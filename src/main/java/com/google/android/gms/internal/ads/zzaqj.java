/*
 * Defines an immutable message that holds an int and a growable list of nested entries. Each entry
 * carries an optional zzaqa value, a zzaqd kind, a zzaqv status and an int. Instances are
 * assembled through the nested builders returned by zzahv and zzaic. Each builder setter calls
 * zzann and then one of the private mutators on the instance it wraps. A static default instance
 * is registered with zzaxj at class load and seeds every builder and the lazily created parser.
 * zzk turns raw bytes back into a message.
 */
package com.google.android.gms.internal.ads;

import java.util.List;

public final class zzaqj extends zzaxj<zzaqj, zzaqj.zza> implements zzayv {
    /**
     * Parser built on the first GET_PARSER request; volatile so the double-checked locking below
     * hands other threads a fully constructed object.
     */
    private static volatile zzaze<zzaqj> zzdu;
    /**
     * Shared default instance with every field at its initial value; builders start from it and
     * GET_DEFAULT_INSTANCE returns it.
     */
    private static final zzaqj zzghw = new zzaqj();
    private int zzdi;
    private int zzghu;
    /**
     * Starts as the list returned by zzaxj.zzanj, which zza replaces with a mutable copy before
     * the first add.
     */
    private zzaxs<zzaqj.zzb> zzghv = zzaxj.zzanj();

    static {
        // Registers the default instance with the base class at class load, so it is in place
        // before any builder or parser asks for it.
        zzaxj.zza(zzaqj.class, zzghw);
    }

    private zzaqj() {
    }

    /**
     * Appends one entry and rejects null with NullPointerException; only the builder's zzb calls
     * it.
     */
    private final void zza(zzaqj.zzb entry) {
        if (entry == null) {
            throw new NullPointerException();
        }
        if (!this.zzghv.zzakv()) {
            // Replace the immutable list with a mutable copy of larger capacity.
            zzaxs<zzaqj.zzb> entries = this.zzghv;
            int size = entries.size();
            // Growth rule: an empty list gets room for 10, otherwise the capacity doubles, e.g. 4
            // entries give a copy with room for 8, so repeated adds rarely copy.
            this.zzghv = entries.zzfh(size == 0 ? 10 : size << 1);
        }
        this.zzghv.add(entry);
    }

    /**
     * Gets a fresh builder by sending NEW_BUILDER through the default instance's dispatch.
     */
    public static zzaqj.zza zzahv() {
        return (zzaqj.zza) zzghw.dynamicMethod(zzaxj.zze.NEW_BUILDER, null, null);
    }

    private final void zzen(int value) {
        this.zzghu = value;
    }

    /**
     * Parses the byte array using the default instance as the template; malformed input is
     * reported as zzaxt.
     */
    public static zzaqj zzk(byte[] bytes) throws zzaxt {
        return zzaxj.zzb(zzghw, bytes);
    }

    @Override
    protected final Object dynamicMethod(zzaxj.zze method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new zzaqj();
            }
            case NEW_BUILDER: {
                return new zzaqj.zza();
            }
            case BUILD_MESSAGE_INFO: {
                Object[] objects = new Object[]{"", "", "", zzaqj.zzb.class};
                return zzaxj.zza(zzghw, "", objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return zzghw;
            }
            case GET_PARSER: {
                // The unlocked read skips synchronization once the parser exists, and the second
                // read inside the lock stops two racing threads from each creating one.
                zzaze parser = zzaqj.zzdu;
                if (parser == null) {
                    synchronized (zzaqj.class) {
                        parser = zzaqj.zzdu;
                        if (parser == null) {
                            parser = new zzaxj.zzb<>(zzghw);
                            zzaqj.zzdu = parser;
                        }
                    }
                }
                return parser;
            }
            case GET_MEMOIZED_IS_INITIALIZED: {
                // Reports initialized (1) without inspecting any field, so the matching SET
                // request has nothing to record and returns null.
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

    public final int zzahs() {
        return this.zzghu;
    }

    /**
     * Returns the list field itself, not a copy.
     */
    public final List<zzaqj.zzb> zzaht() {
        return this.zzghv;
    }

    public final int zzahu() {
        return this.zzghv.size();
    }

    /**
     * Builder for the outer message; each setter calls zzann first, then mutates the instance in
     * zzgui and returns itself for chaining.
     */
    public static final class zza
    extends zzaxj.zza<zzaqj, zzaqj.zza>
    implements zzayv {
        private zza() {
            super(zzaqj.zzghw);
        }

        public final zzaqj.zza zzb(zzaqj.zzb entry) {
            this.zzann();
            ((zzaqj) this.zzgui).zza(entry);
            return this;
        }

        public final zzaqj.zza zzeo(int value) {
            this.zzann();
            ((zzaqj) this.zzgui).zzen(value);
            return this;
        }
    }

    /**
     * Nested entry message with a zzaqa value, two ints backed by enums and a plain int; it has
     * its own default instance, parser and builder, wired the same way as the outer type.
     */
    public static final class zzb extends zzaxj<zzaqj.zzb, zzaqj.zzb.zza> implements zzayv {
        private static volatile zzaze<zzaqj.zzb> zzdu;
        private static final zzaqj.zzb zzgia = new zzaqj.zzb();
        private int zzghn;
        private zzaqa zzghx;
        private int zzghy;
        private int zzghz;

        static {
            zzaxj.zza(zzaqj.zzb.class, zzgia);
        }

        private zzb() {
        }

        private final void zza(zzaqa data) {
            if (data == null) {
                throw new NullPointerException();
            }
            this.zzghx = data;
        }

        public static zzaqj.zzb.zza zzaic() {
            return (zzaqj.zzb.zza) zzgia.dynamicMethod(zzaxj.zze.NEW_BUILDER, null, null);
        }

        private final void zzep(int value) {
            this.zzghz = value;
        }

        @Override
        protected final Object dynamicMethod(zzaxj.zze method, Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE: {
                    return new zzaqj.zzb();
                }
                case NEW_BUILDER: {
                    return new zzaqj.zzb.zza();
                }
                case BUILD_MESSAGE_INFO: {
                    Object[] objects = new Object[]{"", "", "", ""};
                    return zzaxj.zza(zzgia, "", objects);
                }
                case GET_DEFAULT_INSTANCE: {
                    return zzgia;
                }
                case GET_PARSER: {
                    zzaze parser = zzaqj.zzb.zzdu;
                    if (parser == null) {
                        synchronized (zzaqj.zzb.class) {
                            parser = zzaqj.zzb.zzdu;
                            if (parser == null) {
                                parser = new zzaxj.zzb<>(zzgia);
                                zzaqj.zzb.zzdu = parser;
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
         * Distinguishes an unset zzaqa field from a set one, which zzahy cannot do because it
         * returns zzaqa.zzahi() in place of null.
         */
        public final boolean zzahx() {
            return this.zzghx != null;
        }

        public final zzaqa zzahy() {
            zzaqa data = this.zzghx;
            return data == null ? zzaqa.zzahi() : data;
        }

        /**
         * Maps the stored number back to a zzaqd; a number with no matching constant yields
         * UNRECOGNIZED rather than null.
         */
        public final zzaqd zzahz() {
            zzaqd kind = zzaqd.zzek(this.zzghy);
            return kind == null ? zzaqd.UNRECOGNIZED : kind;
        }

        public final int zzaia() {
            return this.zzghz;
        }

        /**
         * Same mapping for the status held in zzghn: an unknown number gives zzaqv.UNRECOGNIZED.
         */
        public final zzaqv zzaib() {
            zzaqv status = zzaqv.zzev(this.zzghn);
            return status == null ? zzaqv.UNRECOGNIZED : status;
        }

        /**
         * Keeps only the constant's number, so callers read it back through zzahz; null is
         * rejected.
         */
        private final void zza(zzaqd kind) {
            if (kind == null) {
                throw new NullPointerException();
            }
            this.zzghy = kind.getNumber();
        }

        private final void zza(zzaqv status) {
            if (status == null) {
                throw new NullPointerException();
            }
            this.zzghn = status.getNumber();
        }

        /**
         * Builder for entries; the three zzb overloads are chosen by argument type (zzaqa, zzaqd
         * or zzaqv).
         */
        public static final class zza
        extends zzaxj.zza<zzaqj.zzb, zzaqj.zzb.zza>
        implements zzayv {
            private zza() {
                super(zzaqj.zzb.zzgia);
            }

            public final zzaqj.zzb.zza zzb(zzaqa data) {
                this.zzann();
                ((zzaqj.zzb) this.zzgui).zza(data);
                return this;
            }

            public final zzaqj.zzb.zza zzeq(int value) {
                this.zzann();
                ((zzaqj.zzb) this.zzgui).zzep(value);
                return this;
            }

            public final zzaqj.zzb.zza zzb(zzaqd kind) {
                this.zzann();
                ((zzaqj.zzb) this.zzgui).zza(kind);
                return this;
            }

            public final zzaqj.zzb.zza zzb(zzaqv status) {
                this.zzann();
                ((zzaqj.zzb) this.zzgui).zza(status);
                return this;
            }
        }
    }
}
