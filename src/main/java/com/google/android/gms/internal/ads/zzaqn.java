/*
 * Defines an immutable message that pairs an int version with a nested zzaqp value. It is built
 * through the builder from zzaij, whose setters call zzann and then the private mutators. It can
 * also be parsed from a zzavw with zzby. The static default instance, registered at class load,
 * seeds builders and the lazily created parser.
 */
package com.google.android.gms.internal.ads;

public final class zzaqn
extends zzaxj<zzaqn, zzaqn.zza>
implements zzayv {
    /**
     * Parser created on first request; volatile for the double-checked locking in GET_PARSER.
     */
    private static volatile zzaze<zzaqn> zzdu;
    private static final zzaqn zzgif = new zzaqn();
    private int zzgdi;
    private zzaqp zzgie;

    static {
        zzaxj.zza(zzaqn.class, zzgif);
    }

    private zzaqn() {
    }

    private final void setVersion(int version) {
        this.zzgdi = version;
    }

    /**
     * Rejects null, so once set the nested value is always present.
     */
    private final void zza(zzaqp details) {
        if (details == null) {
            throw new NullPointerException();
        }
        this.zzgie = details;
    }

    public final int getVersion() {
        return this.zzgdi;
    }

    public static zzaqn.zza zzaij() {
        return (zzaqn.zza) zzgif.dynamicMethod(zzaxj.zze.NEW_BUILDER, null, null);
    }

    /**
     * Never returns null: an unset field yields zzaqp.zzaim() in its place.
     */
    public final zzaqp zzaii() {
        zzaqp details = this.zzgie;
        return details == null ? zzaqp.zzaim() : details;
    }

    /**
     * Parses data against the default instance; malformed input is reported as zzaxt.
     */
    public static zzaqn zzby(zzavw data) throws zzaxt {
        return zzaxj.zza(zzgif, data);
    }

    @Override
    protected final Object dynamicMethod(zzaxj.zze method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new zzaqn();
            }
            case NEW_BUILDER: {
                return new zzaqn.zza();
            }
            case BUILD_MESSAGE_INFO: {
                Object[] objects = new Object[]{"", ""};
                return zzaxj.zza(zzgif, "", objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return zzgif;
            }
            case GET_PARSER: {
                // Checks once without the lock and again inside it, so concurrent first calls
                // create only one parser.
                zzaze parser = zzaqn.zzdu;
                if (parser == null) {
                    synchronized (zzaqn.class) {
                        parser = zzaqn.zzdu;
                        if (parser == null) {
                            parser = new zzaxj.zzb<>(zzgif);
                            zzaqn.zzdu = parser;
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
     * Builder: zzb sets the nested value and zzet the version, each after zzann and returning
     * itself.
     */
    public static final class zza
    extends zzaxj.zza<zzaqn, zzaqn.zza>
    implements zzayv {
        private zza() {
            super(zzaqn.zzgif);
        }

        public final zzaqn.zza zzb(zzaqp details) {
            this.zzann();
            ((zzaqn) this.zzgui).zza(details);
            return this;
        }

        public final zzaqn.zza zzet(int version) {
            this.zzann();
            ((zzaqn) this.zzgui).setVersion(version);
            return this;
        }
    }

}
