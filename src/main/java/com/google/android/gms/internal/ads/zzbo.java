/*
 * Holds a large record of optional numbers, strings, enum values and nested messages, and converts
 * it to and from a tagged binary encoding. writeTo emits each non-null field under its field
 * number in ascending order and ends with field 201, then calls the base class's writeTo.
 * computeSerializedSize walks the same fields in the same order to predict the byte count. zza
 * reads tags in a loop until it meets tag 0 or a tag the base class declines, so parsing into an
 * already filled object overwrites scalars, combines nested messages and appends to the repeated
 * field. The field numbers and encodings in all three methods must match for written data to parse
 * back into the same fields.
 */
package com.google.android.gms.internal.ads;

import java.io.IOException;

/**
 * Message whose optional fields stay null until they are set or parsed; only non-null fields are serialized.
 */
public final class zzbo extends zzbbh<zzbo> {
    /**
     * Field 1, written as a string. Declaration order does not follow field numbers, as zzhd is
     * field 21 and zzhi field 25, so find a field's number in writeTo rather than by counting
     * declarations.
     */
    public String zzep = null;
    /**
     * Field 2, read back from tag 18 (2*8+2, a length-delimited string).
     */
    public String afmaVersion = null;
    /**
     * Long fields are sized with zzbbf.zzk, written with zzp and parsed with zzamd. Presence
     * depends only on null, so a stored zero is still written.
     */
    public Long zzeq = null;
    /**
     * Private fields like this one have no accessor in this class. Here they are set only by zza,
     * and they are sized and written the same way as the public ones.
     */
    private Long zzer = null;
    public Long zzes = null;
    public Long zzet = null;
    private Long zzeu = null;
    private Long zzev = null;
    private Long zzew = null;
    private Long zzex = null;
    public Long zzey = null;
    public Long zzez = null;
    private String zzfa = null;
    public Long zzfb = null;
    public Long zzfc = null;
    public Long zzfd = null;
    public Long zzfe = null;
    private Long zzff = null;
    private Long zzfg = null;
    public Long zzfh = null;
    public Long zzfi = null;
    public Long zzfj = null;
    public String zzhe = null;
    public Long zzhi = null;
    /**
     * Enum field 26. Parsing maps only the numbers 0 to 6 onto it, and any other number leaves the
     * field unchanged.
     */
    public zzbp.zza.zzc zzhf = null;
    public String zzfk = null;
    /**
     * Field 28. A non-null Boolean is written even when it is false, because presence depends only
     * on null.
     */
    public Boolean zzhg = null;
    public String zzfl = null;
    private String zzhh = null;
    public Long zzfm = null;
    public Long zzfn = null;
    public Long zzfo = null;
    public String zzfp = null;
    public Long zzfq = null;
    public Long zzfr = null;
    public Long zzfs = null;
    /**
     * Nested message field 38. If it appears again during parsing, the new value is combined with
     * the stored one instead of replacing it.
     */
    private zzbp.zzb zzft = null;
    public Long zzfu = null;
    public Long zzfv = null;
    public Long zzfw = null;
    public Long zzfx = null;
    /**
     * Repeated field 43. It starts as an empty array rather than null, and parsing appends to it.
     * Null entries are skipped by both the size and the write code, so they do not survive a write
     * and read.
     */
    public zzbp.zza.zze[] zzgl = new zzbp.zza.zze[0];
    public Long zzfy = null;
    public Long zzfz = null;
    public String zzga = null;
    public String zzgb = null;
    /**
     * Fields 48, 49, 56 and 73 share the zzbz enum type, and parsing accepts only 0, 1, 2 and 1000
     * for them.
     */
    public zzbz zzgc = null;
    public zzbz zzgd = null;
    public zzbp.zza.zze zzgk = null;
    public Long zzge = null;
    public Long zzgf = null;
    public Long zzgg = null;
    private Long zzgh = null;
    private Long zzgi = null;
    public zzbz zzgj = null;
    public zzbp.zza.zzf zzgm = null;
    private Long zzgn = null;
    public Long zzgo = null;
    public Long zzgp = null;
    public Long zzgq = null;
    private Long zzgr = null;
    private Long zzgs = null;
    public Long zzgt = null;
    public Long zzgu = null;
    public String zzgv = null;
    private Long zzgw = null;
    private Long zzhb = null;
    private Long zzhd = null;
    /**
     * Fields 65 and 66 are enum fields whose parsers accept only the numbers 0 to 3.
     */
    private zzbw zzgx = null;
    private zzcc zzgy = null;
    /**
     * Enum field 68, also limited to 0 to 3 during parsing.
     */
    private zzbp.zza.zzb zzgz = null;
    public zzbp.zzf zzha = null;
    public zzbz zzhc = null;
    /**
     * Field 201, far above the other numbers. Its parse tag is 1610, which is 201*8+2.
     */
    public zzbp.zze zzhj = null;

    /**
     * Leaves every field absent except zzgl, which starts as an empty array.
     */
    public zzbo() {
        this.zzhbv = -1;
    }

    @Override
    /**
     * @return int The number of bytes required to write this message
     * to a coded output stream.
     */
    protected final int computeSerializedSize() {
        int totalBytesNeeded = super.computeSerializedSize();
        // Checks run in ascending field number to mirror writeTo, so a field added to one method
        // can be matched line for line in the other.
        if (this.zzep != null) {
            totalBytesNeeded = zzbbf.zzf(1, this.zzep) + totalBytesNeeded;
        }
        if (this.afmaVersion != null) {
            totalBytesNeeded = zzbbf.zzf(2, this.afmaVersion) + totalBytesNeeded;
        }
        if (this.zzeq != null) {
            totalBytesNeeded = zzbbf.zzk(3, this.zzeq) + totalBytesNeeded;
        }
        if (this.zzer != null) {
            totalBytesNeeded = zzbbf.zzk(4, this.zzer) + totalBytesNeeded;
        }
        if (this.zzes != null) {
            totalBytesNeeded = zzbbf.zzk(5, this.zzes) + totalBytesNeeded;
        }
        if (this.zzet != null) {
            totalBytesNeeded = zzbbf.zzk(6, this.zzet) + totalBytesNeeded;
        }
        if (this.zzeu != null) {
            totalBytesNeeded = zzbbf.zzk(7, this.zzeu) + totalBytesNeeded;
        }
        if (this.zzev != null) {
            totalBytesNeeded = zzbbf.zzk(8, this.zzev) + totalBytesNeeded;
        }
        if (this.zzew != null) {
            totalBytesNeeded = zzbbf.zzk(9, this.zzew) + totalBytesNeeded;
        }
        if (this.zzex != null) {
            totalBytesNeeded = zzbbf.zzk(10, this.zzex) + totalBytesNeeded;
        }
        if (this.zzey != null) {
            totalBytesNeeded = zzbbf.zzk(11, this.zzey) + totalBytesNeeded;
        }
        if (this.zzez != null) {
            totalBytesNeeded = zzbbf.zzk(12, this.zzez) + totalBytesNeeded;
        }
        if (this.zzfa != null) {
            totalBytesNeeded = zzbbf.zzf(13, this.zzfa) + totalBytesNeeded;
        }
        if (this.zzfb != null) {
            totalBytesNeeded = zzbbf.zzk(14, this.zzfb) + totalBytesNeeded;
        }
        if (this.zzfc != null) {
            totalBytesNeeded = zzbbf.zzk(15, this.zzfc) + totalBytesNeeded;
        }
        if (this.zzfd != null) {
            totalBytesNeeded = zzbbf.zzk(16, this.zzfd) + totalBytesNeeded;
        }
        if (this.zzfe != null) {
            totalBytesNeeded = zzbbf.zzk(17, this.zzfe) + totalBytesNeeded;
        }
        if (this.zzff != null) {
            totalBytesNeeded = zzbbf.zzk(18, this.zzff) + totalBytesNeeded;
        }
        if (this.zzfg != null) {
            totalBytesNeeded = zzbbf.zzk(19, this.zzfg) + totalBytesNeeded;
        }
        if (this.zzfh != null) {
            totalBytesNeeded = zzbbf.zzk(20, this.zzfh) + totalBytesNeeded;
        }
        // Field 21 is zzhd, declared near the end of the class. It sits here to keep field numbers
        // in order.
        if (this.zzhd != null) {
            totalBytesNeeded = zzbbf.zzk(21, this.zzhd) + totalBytesNeeded;
        }
        if (this.zzfi != null) {
            totalBytesNeeded = zzbbf.zzk(22, this.zzfi) + totalBytesNeeded;
        }
        if (this.zzfj != null) {
            totalBytesNeeded = zzbbf.zzk(23, this.zzfj) + totalBytesNeeded;
        }
        if (this.zzhe != null) {
            totalBytesNeeded = zzbbf.zzf(24, this.zzhe) + totalBytesNeeded;
        }
        if (this.zzhi != null) {
            totalBytesNeeded = zzbbf.zzk(25, this.zzhi) + totalBytesNeeded;
        }
        // Enum fields are sized through zzbbf.zzaa from the number returned by getNumber(). This
        // matches writeTo, which emits that same number with zzw under the same field number.
        if (this.zzhf != null && this.zzhf != null) {
            totalBytesNeeded = zzbbf.zzaa(26, this.zzhf.getNumber()) + totalBytesNeeded;
        }
        if (this.zzfk != null) {
            totalBytesNeeded = zzbbf.zzf(27, this.zzfk) + totalBytesNeeded;
        }
        if (this.zzhg != null) {
            this.zzhg.booleanValue();
            // A boolean adds its tag size plus exactly one byte whatever its value, so true and
            // false cost the same.
            totalBytesNeeded += zzbbf.zzgf(28) + 1;
        }
        if (this.zzfl != null) {
            totalBytesNeeded = zzbbf.zzf(29, this.zzfl) + totalBytesNeeded;
        }
        if (this.zzhh != null) {
            totalBytesNeeded = zzbbf.zzf(30, this.zzhh) + totalBytesNeeded;
        }
        if (this.zzfm != null) {
            totalBytesNeeded = zzbbf.zzk(31, this.zzfm) + totalBytesNeeded;
        }
        if (this.zzfn != null) {
            totalBytesNeeded = zzbbf.zzk(32, this.zzfn) + totalBytesNeeded;
        }
        if (this.zzfo != null) {
            totalBytesNeeded = zzbbf.zzk(33, this.zzfo) + totalBytesNeeded;
        }
        if (this.zzfp != null) {
            totalBytesNeeded = zzbbf.zzf(34, this.zzfp) + totalBytesNeeded;
        }
        if (this.zzfq != null) {
            totalBytesNeeded = zzbbf.zzk(35, this.zzfq) + totalBytesNeeded;
        }
        if (this.zzfr != null) {
            totalBytesNeeded = zzbbf.zzk(36, this.zzfr) + totalBytesNeeded;
        }
        if (this.zzfs != null) {
            totalBytesNeeded = zzbbf.zzk(37, this.zzfs) + totalBytesNeeded;
        }
        // Nested messages are sized with zzawq.zzc rather than a zzbbf helper. writeTo emits the
        // same fields through the output.zze(number, message) overload.
        if (this.zzft != null) {
            totalBytesNeeded += zzawq.zzc(38, this.zzft);
        }
        if (this.zzfu != null) {
            totalBytesNeeded = zzbbf.zzk(39, this.zzfu) + totalBytesNeeded;
        }
        if (this.zzfv != null) {
            totalBytesNeeded = zzbbf.zzk(40, this.zzfv) + totalBytesNeeded;
        }
        if (this.zzfw != null) {
            totalBytesNeeded = zzbbf.zzk(41, this.zzfw) + totalBytesNeeded;
        }
        if (this.zzfx != null) {
            totalBytesNeeded = zzbbf.zzk(42, this.zzfx) + totalBytesNeeded;
        }
        // Each non-null element adds its own tagged entry for field 43, so three elements cost
        // three separate terms. A null array, an empty array and null elements contribute nothing,
        // matching writeTo.
        if (this.zzgl != null && this.zzgl.length > 0) {
            int i = 0;
            while (i < this.zzgl.length) {
                zzbp.zza.zze element = this.zzgl[i];
                if (element != null) {
                    totalBytesNeeded += zzawq.zzc(43, element);
                }
                i++;
            }
        }
        if (this.zzfy != null) {
            totalBytesNeeded = zzbbf.zzk(44, this.zzfy) + totalBytesNeeded;
        }
        if (this.zzfz != null) {
            totalBytesNeeded = zzbbf.zzk(45, this.zzfz) + totalBytesNeeded;
        }
        if (this.zzga != null) {
            totalBytesNeeded = zzbbf.zzf(46, this.zzga) + totalBytesNeeded;
        }
        if (this.zzgb != null) {
            totalBytesNeeded = zzbbf.zzf(47, this.zzgb) + totalBytesNeeded;
        }
        if (this.zzgc != null && this.zzgc != null) {
            totalBytesNeeded = zzbbf.zzaa(48, this.zzgc.getNumber()) + totalBytesNeeded;
        }
        if (this.zzgd != null && this.zzgd != null) {
            totalBytesNeeded = zzbbf.zzaa(49, this.zzgd.getNumber()) + totalBytesNeeded;
        }
        if (this.zzgk != null) {
            totalBytesNeeded += zzawq.zzc(50, this.zzgk);
        }
        if (this.zzge != null) {
            totalBytesNeeded = zzbbf.zzk(51, this.zzge) + totalBytesNeeded;
        }
        if (this.zzgf != null) {
            totalBytesNeeded = zzbbf.zzk(52, this.zzgf) + totalBytesNeeded;
        }
        if (this.zzgg != null) {
            totalBytesNeeded = zzbbf.zzk(53, this.zzgg) + totalBytesNeeded;
        }
        if (this.zzgh != null) {
            totalBytesNeeded = zzbbf.zzk(54, this.zzgh) + totalBytesNeeded;
        }
        if (this.zzgi != null) {
            totalBytesNeeded = zzbbf.zzk(55, this.zzgi) + totalBytesNeeded;
        }
        if (this.zzgj != null && this.zzgj != null) {
            totalBytesNeeded = zzbbf.zzaa(56, this.zzgj.getNumber()) + totalBytesNeeded;
        }
        if (this.zzgm != null) {
            totalBytesNeeded += zzawq.zzc(57, this.zzgm);
        }
        if (this.zzgn != null) {
            totalBytesNeeded = zzbbf.zzk(58, this.zzgn) + totalBytesNeeded;
        }
        if (this.zzgo != null) {
            totalBytesNeeded = zzbbf.zzk(59, this.zzgo) + totalBytesNeeded;
        }
        if (this.zzgp != null) {
            totalBytesNeeded = zzbbf.zzk(60, this.zzgp) + totalBytesNeeded;
        }
        if (this.zzgq != null) {
            totalBytesNeeded = zzbbf.zzk(61, this.zzgq) + totalBytesNeeded;
        }
        // Fields 62, 63 and 64 belong to zzgt, zzgu and zzgw, while zzgr and zzgs come later as 71
        // and 72. Keep this numeric order rather than the declaration order.
        if (this.zzgt != null) {
            totalBytesNeeded = zzbbf.zzk(62, this.zzgt) + totalBytesNeeded;
        }
        if (this.zzgu != null) {
            totalBytesNeeded = zzbbf.zzk(63, this.zzgu) + totalBytesNeeded;
        }
        if (this.zzgw != null) {
            totalBytesNeeded = zzbbf.zzk(64, this.zzgw) + totalBytesNeeded;
        }
        if (this.zzgx != null && this.zzgx != null) {
            totalBytesNeeded = zzbbf.zzaa(65, this.zzgx.getNumber()) + totalBytesNeeded;
        }
        if (this.zzgy != null && this.zzgy != null) {
            totalBytesNeeded = zzbbf.zzaa(66, this.zzgy.getNumber()) + totalBytesNeeded;
        }
        // Field 67 is a string placed between the enum fields 66 and 68, so it is sized with zzf
        // rather than zzaa.
        if (this.zzgv != null) {
            totalBytesNeeded = zzbbf.zzf(67, this.zzgv) + totalBytesNeeded;
        }
        if (this.zzgz != null && this.zzgz != null) {
            totalBytesNeeded = zzbbf.zzaa(68, this.zzgz.getNumber()) + totalBytesNeeded;
        }
        if (this.zzha != null) {
            totalBytesNeeded += zzawq.zzc(69, this.zzha);
        }
        if (this.zzhb != null) {
            totalBytesNeeded = zzbbf.zzk(70, this.zzhb) + totalBytesNeeded;
        }
        if (this.zzgr != null) {
            totalBytesNeeded = zzbbf.zzk(71, this.zzgr) + totalBytesNeeded;
        }
        if (this.zzgs != null) {
            totalBytesNeeded = zzbbf.zzk(72, this.zzgs) + totalBytesNeeded;
        }
        if (this.zzhc != null && this.zzhc != null) {
            totalBytesNeeded = zzbbf.zzaa(73, this.zzhc.getNumber()) + totalBytesNeeded;
        }
        // Field 201 is added last and returned directly, so any new field with a higher number has
        // to be added before this return.
        if (this.zzhj != null) {
            return totalBytesNeeded + zzawq.zzc(201, this.zzhj);
        }
        return totalBytesNeeded;
    }

    @Override
    /**
     * @param output the output buffer
     */
    public final void writeTo(zzbbf output) throws IOException {
        // Fields go out in ascending number, each gated on null, with the same order and
        // conditions as computeSerializedSize. Its result therefore describes exactly the bytes
        // written here.
        if (this.zzep != null) {
            output.zze(1, this.zzep);
        }
        if (this.afmaVersion != null) {
            output.zze(2, this.afmaVersion);
        }
        if (this.zzeq != null) {
            output.zzp(3, this.zzeq);
        }
        if (this.zzer != null) {
            output.zzp(4, this.zzer);
        }
        if (this.zzes != null) {
            output.zzp(5, this.zzes);
        }
        if (this.zzet != null) {
            output.zzp(6, this.zzet);
        }
        if (this.zzeu != null) {
            output.zzp(7, this.zzeu);
        }
        if (this.zzev != null) {
            output.zzp(8, this.zzev);
        }
        if (this.zzew != null) {
            output.zzp(9, this.zzew);
        }
        if (this.zzex != null) {
            output.zzp(10, this.zzex);
        }
        if (this.zzey != null) {
            output.zzp(11, this.zzey);
        }
        if (this.zzez != null) {
            output.zzp(12, this.zzez);
        }
        if (this.zzfa != null) {
            output.zze(13, this.zzfa);
        }
        if (this.zzfb != null) {
            output.zzp(14, this.zzfb);
        }
        if (this.zzfc != null) {
            output.zzp(15, this.zzfc);
        }
        if (this.zzfd != null) {
            output.zzp(16, this.zzfd);
        }
        if (this.zzfe != null) {
            output.zzp(17, this.zzfe);
        }
        if (this.zzff != null) {
            output.zzp(18, this.zzff);
        }
        if (this.zzfg != null) {
            output.zzp(19, this.zzfg);
        }
        if (this.zzfh != null) {
            output.zzp(20, this.zzfh);
        }
        // zzhd is written as field 21 here, in number order, as in the size computation.
        if (this.zzhd != null) {
            output.zzp(21, this.zzhd);
        }
        if (this.zzfi != null) {
            output.zzp(22, this.zzfi);
        }
        if (this.zzfj != null) {
            output.zzp(23, this.zzfj);
        }
        if (this.zzhe != null) {
            output.zze(24, this.zzhe);
        }
        if (this.zzhi != null) {
            output.zzp(25, this.zzhi);
        }
        // Enum fields are written as their numeric value from getNumber(), which is what zza later
        // checks against its accepted ranges.
        if (this.zzhf != null && this.zzhf != null) {
            output.zzw(26, this.zzhf.getNumber());
        }
        if (this.zzfk != null) {
            output.zze(27, this.zzfk);
        }
        if (this.zzhg != null) {
            // The null check above ensures the Boolean is unboxed only when present.
            output.zzi(28, this.zzhg.booleanValue());
        }
        if (this.zzfl != null) {
            output.zze(29, this.zzfl);
        }
        if (this.zzhh != null) {
            output.zze(30, this.zzhh);
        }
        if (this.zzfm != null) {
            output.zzp(31, this.zzfm);
        }
        if (this.zzfn != null) {
            output.zzp(32, this.zzfn);
        }
        if (this.zzfo != null) {
            output.zzp(33, this.zzfo);
        }
        if (this.zzfp != null) {
            output.zze(34, this.zzfp);
        }
        if (this.zzfq != null) {
            output.zzp(35, this.zzfq);
        }
        if (this.zzfr != null) {
            output.zzp(36, this.zzfr);
        }
        if (this.zzfs != null) {
            output.zzp(37, this.zzfs);
        }
        // zze is overloaded: with a String it writes a string field, and with a message such as
        // zzft it writes a nested message under field 38.
        if (this.zzft != null) {
            output.zze(38, this.zzft);
        }
        if (this.zzfu != null) {
            output.zzp(39, this.zzfu);
        }
        if (this.zzfv != null) {
            output.zzp(40, this.zzfv);
        }
        if (this.zzfw != null) {
            output.zzp(41, this.zzfw);
        }
        if (this.zzfx != null) {
            output.zzp(42, this.zzfx);
        }
        // Writes one entry per non-null element, in array order. Parsing appends entries in the
        // order it reads them, so the order survives a round trip.
        if (this.zzgl != null && this.zzgl.length > 0) {
            int i = 0;
            while (i < this.zzgl.length) {
                zzbp.zza.zze element = this.zzgl[i];
                if (element != null) {
                    output.zze(43, element);
                }
                i++;
            }
        }
        if (this.zzfy != null) {
            output.zzp(44, this.zzfy);
        }
        if (this.zzfz != null) {
            output.zzp(45, this.zzfz);
        }
        if (this.zzga != null) {
            output.zze(46, this.zzga);
        }
        if (this.zzgb != null) {
            output.zze(47, this.zzgb);
        }
        if (this.zzgc != null && this.zzgc != null) {
            output.zzw(48, this.zzgc.getNumber());
        }
        if (this.zzgd != null && this.zzgd != null) {
            output.zzw(49, this.zzgd.getNumber());
        }
        if (this.zzgk != null) {
            output.zze(50, this.zzgk);
        }
        if (this.zzge != null) {
            output.zzp(51, this.zzge);
        }
        if (this.zzgf != null) {
            output.zzp(52, this.zzgf);
        }
        if (this.zzgg != null) {
            output.zzp(53, this.zzgg);
        }
        if (this.zzgh != null) {
            output.zzp(54, this.zzgh);
        }
        if (this.zzgi != null) {
            output.zzp(55, this.zzgi);
        }
        if (this.zzgj != null && this.zzgj != null) {
            output.zzw(56, this.zzgj.getNumber());
        }
        if (this.zzgm != null) {
            output.zze(57, this.zzgm);
        }
        if (this.zzgn != null) {
            output.zzp(58, this.zzgn);
        }
        if (this.zzgo != null) {
            output.zzp(59, this.zzgo);
        }
        if (this.zzgp != null) {
            output.zzp(60, this.zzgp);
        }
        if (this.zzgq != null) {
            output.zzp(61, this.zzgq);
        }
        if (this.zzgt != null) {
            output.zzp(62, this.zzgt);
        }
        if (this.zzgu != null) {
            output.zzp(63, this.zzgu);
        }
        if (this.zzgw != null) {
            output.zzp(64, this.zzgw);
        }
        if (this.zzgx != null && this.zzgx != null) {
            output.zzw(65, this.zzgx.getNumber());
        }
        if (this.zzgy != null && this.zzgy != null) {
            output.zzw(66, this.zzgy.getNumber());
        }
        // Field 67 is written between the enum fields 66 and 68 to keep ascending numbers.
        if (this.zzgv != null) {
            output.zze(67, this.zzgv);
        }
        if (this.zzgz != null && this.zzgz != null) {
            output.zzw(68, this.zzgz.getNumber());
        }
        if (this.zzha != null) {
            output.zze(69, this.zzha);
        }
        // Fields 70, 71 and 72 come from zzhb, zzgr and zzgs, which are declared in a different
        // order.
        if (this.zzhb != null) {
            output.zzp(70, this.zzhb);
        }
        if (this.zzgr != null) {
            output.zzp(71, this.zzgr);
        }
        if (this.zzgs != null) {
            output.zzp(72, this.zzgs);
        }
        if (this.zzhc != null && this.zzhc != null) {
            output.zzw(73, this.zzhc.getNumber());
        }
        if (this.zzhj != null) {
            output.zze(201, this.zzhj);
        }
        // The base class writes after field 201, so anything it emits follows all of this class's
        // own fields.
        super.writeTo(output);
    }

    @Override
    public final zzbbn zza(zzbbe input) throws IOException {
        int tag;
        while (true) {
            // Tag 0 is treated as the end of input and returns the object. Any other tag selects
            // the field to fill.
            tag = input.zzalk();
            switch (tag) {
                case 0:
                    return this;
                case 10:
                    // String and scalar fields keep the last occurrence, since a repeated tag
                    // simply overwrites the earlier value.
                    this.zzep = input.readString();
                    break;
                case 18:
                    this.afmaVersion = input.readString();
                    break;
                case 24:
                    // Every numeric field is read through zzamd and boxed into a Long, mirroring
                    // the zzp writes in writeTo.
                    this.zzeq = Long.valueOf(input.zzamd());
                    break;
                case 32:
                    this.zzer = Long.valueOf(input.zzamd());
                    break;
                case 40:
                    this.zzes = Long.valueOf(input.zzamd());
                    break;
                case 48:
                    this.zzet = Long.valueOf(input.zzamd());
                    break;
                case 56:
                    this.zzeu = Long.valueOf(input.zzamd());
                    break;
                case 64:
                    this.zzev = Long.valueOf(input.zzamd());
                    break;
                case 72:
                    this.zzew = Long.valueOf(input.zzamd());
                    break;
                case 80:
                    this.zzex = Long.valueOf(input.zzamd());
                    break;
                case 88:
                    this.zzey = Long.valueOf(input.zzamd());
                    break;
                case 96:
                    this.zzez = Long.valueOf(input.zzamd());
                    break;
                case 106:
                    this.zzfa = input.readString();
                    break;
                case 112:
                    this.zzfb = Long.valueOf(input.zzamd());
                    break;
                case 120:
                    this.zzfc = Long.valueOf(input.zzamd());
                    break;
                case 128:
                    this.zzfd = Long.valueOf(input.zzamd());
                    break;
                case 136:
                    this.zzfe = Long.valueOf(input.zzamd());
                    break;
                case 144:
                    this.zzff = Long.valueOf(input.zzamd());
                    break;
                case 152:
                    this.zzfg = Long.valueOf(input.zzamd());
                    break;
                case 160:
                    this.zzfh = Long.valueOf(input.zzamd());
                    break;
                case 168:
                    // Tag 168 is field 21 (21*8), stored in zzhd to match writeTo.
                    this.zzhd = Long.valueOf(input.zzamd());
                    break;
                case 176:
                    this.zzfi = Long.valueOf(input.zzamd());
                    break;
                case 184:
                    this.zzfj = Long.valueOf(input.zzamd());
                    break;
                case 194:
                    this.zzhe = input.readString();
                    break;
                case 200:
                    this.zzhi = Long.valueOf(input.zzamd());
                    break;
                case 208:
                    // The position before the value is recorded so that, for an unrecognized enum
                    // number, the input can be reset to where that value starts before it is
                    // handed on.
                    int position = input.getPosition();
                    int value = input.zzamc();
                    switch (value) {
                        // Only 0 to 6 are mapped onto zzhf. For example, reading 7 takes the
                        // default branch, zzhf keeps its previous value, and the field goes to the
                        // two-argument zza after rewinding.
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                            this.zzhf = zzbp.zza.zzc.zzg(value);
                            break;
                        default:
                            // Unknown enum value: rewind and keep it as an unknown field
                            input.zzhg(position);
                            // The boolean result of zza(input, tag) is not checked here, unlike in
                            // the outer default branch, so parsing moves on to the next tag either
                            // way.
                            zza(input, tag);
                            break;
                    }
                    break;
                case 218:
                    this.zzfk = input.readString();
                    break;
                case 224:
                    // Tag 224 is field 28, read through zzalq and boxed; writeTo writes it back
                    // with zzi.
                    this.zzhg = Boolean.valueOf(input.zzalq());
                    break;
                case 234:
                    this.zzfl = input.readString();
                    break;
                case 242:
                    this.zzhh = input.readString();
                    break;
                case 248:
                    this.zzfm = Long.valueOf(input.zzamd());
                    break;
                case 256:
                    this.zzfn = Long.valueOf(input.zzamd());
                    break;
                case 264:
                    this.zzfo = Long.valueOf(input.zzamd());
                    break;
                case 274:
                    this.zzfp = input.readString();
                    break;
                case 280:
                    this.zzfq = Long.valueOf(input.zzamd());
                    break;
                case 288:
                    this.zzfr = Long.valueOf(input.zzamd());
                    break;
                case 296:
                    this.zzfs = Long.valueOf(input.zzamd());
                    break;
                case 306:
                    // Field 38 arrives length-delimited (tag 306 = 38*8+2) and is read as a whole
                    // message by the parser passed in.
                    zzbp.zzb message = input.zza(zzbp.zzb.parser());
                    // The first occurrence is stored as is. Later ones go through zzanh(),
                    // zza(message) and zzanr() together with the stored value, and the result
                    // replaces zzft.
                    if (this.zzft == null) {
                        this.zzft = message;
                        break;
                    } else {
                        this.zzft = (zzbp.zzb) ((zzbp.zzb.zza) ((zzbp.zzb.zza) this.zzft.zzanh()).zza(message)).zzanr();
                        break;
                    }
                case 312:
                    this.zzfu = Long.valueOf(input.zzamd());
                    break;
                case 320:
                    this.zzfv = Long.valueOf(input.zzamd());
                    break;
                case 328:
                    this.zzfw = Long.valueOf(input.zzamd());
                    break;
                case 336:
                    this.zzfx = Long.valueOf(input.zzamd());
                    break;
                case 346:
                    // zzbbq.zzb(input, 346) gives the number of entries to read in this batch,
                    // counting the one whose tag was just read. The rest of the case needs it to
                    // be at least 1, because the final read stores at index i+arrayLength-1.
                    int arrayLength = zzbbq.zzb(input, 346);
                    // Existing entries are kept and the new ones go after them. A null array
                    // counts as empty.
                    int i = this.zzgl == null ? 0 : this.zzgl.length;
                    zzbp.zza.zze[] newArray = new zzbp.zza.zze[(i + arrayLength)];
                    if (i != 0) {
                        System.arraycopy(this.zzgl, 0, newArray, 0, i);
                    }
                    // Every element but the last is followed by a zzalk() call that consumes the
                    // next tag of the batch. For example, 2 stored entries and arrayLength 3 give
                    // an array of 5: the loop fills indexes 2 and 3, consuming a tag after each,
                    // and the read below fills index 4.
                    while (i < newArray.length - 1) {
                        zzbp.zza.zze value2 = input.zza(zzbp.zza.zze.parser());
                        newArray[i] = value2;
                        input.zzalk();
                        i++;
                    }
                    // The last element is read without consuming a following tag, so the outer
                    // loop's zzalk() reads whatever field comes next.
                    zzbp.zza.zze value3 = input.zza(zzbp.zza.zze.parser());
                    newArray[i] = value3;
                    this.zzgl = newArray;
                    break;
                case 352:
                    this.zzfy = Long.valueOf(input.zzamd());
                    break;
                case 360:
                    this.zzfz = Long.valueOf(input.zzamd());
                    break;
                case 370:
                    this.zzga = input.readString();
                    break;
                case 378:
                    this.zzgb = input.readString();
                    break;
                case 384:
                    int position2 = input.getPosition();
                    int value4 = input.zzamc();
                    // Field 48 accepts 0, 1, 2 and 1000. Any other number, such as 3, is rewound
                    // and passed to zza(input, tag), and zzgc keeps its old value.
                    switch (value4) {
                        case 0:
                        case 1:
                        case 2:
                        case 1000:
                            this.zzgc = zzbz.zzi(value4);
                            break;
                        default:
                            input.zzhg(position2);
                            zza(input, tag);
                            break;
                    }
                    break;
                case 392:
                    int position3 = input.getPosition();
                    int value5 = input.zzamc();
                    // Field 49 uses the same accepted set as field 48 and the same rewind path for
                    // other numbers.
                    switch (value5) {
                        case 0:
                        case 1:
                        case 2:
                        case 1000:
                            this.zzgd = zzbz.zzi(value5);
                            break;
                        default:
                            input.zzhg(position3);
                            zza(input, tag);
                            break;
                    }
                    break;
                case 402:
                    // Field 50 holds a single message of the same type as the elements of field
                    // 43. A second occurrence is combined with the stored one rather than
                    // appended.
                    zzbp.zza.zze message2 = input.zza(zzbp.zza.zze.parser());
                    if (this.zzgk == null) {
                        this.zzgk = message2;
                        break;
                    } else {
                        this.zzgk = (zzbp.zza.zze) ((zzbp.zza.zze.zza_2) ((zzbp.zza.zze.zza_2) this.zzgk.zzanh()).zza(message2)).zzanr();
                        break;
                    }
                case 408:
                    this.zzge = Long.valueOf(input.zzamd());
                    break;
                case 416:
                    this.zzgf = Long.valueOf(input.zzamd());
                    break;
                case 424:
                    this.zzgg = Long.valueOf(input.zzamd());
                    break;
                case 432:
                    this.zzgh = Long.valueOf(input.zzamd());
                    break;
                case 440:
                    this.zzgi = Long.valueOf(input.zzamd());
                    break;
                case 448:
                    int position4 = input.getPosition();
                    int value6 = input.zzamc();
                    // Field 56 follows the same rules as fields 48 and 49: 0, 1, 2 and 1000 are
                    // stored, and anything else is rewound and handed on.
                    switch (value6) {
                        case 0:
                        case 1:
                        case 2:
                        case 1000:
                            this.zzgj = zzbz.zzi(value6);
                            break;
                        default:
                            input.zzhg(position4);
                            zza(input, tag);
                            break;
                    }
                    break;
                case 458:
                    // Field 57; as with fields 38 and 50, a later occurrence is combined with the
                    // stored message instead of overwriting it.
                    zzbp.zza.zzf message3 = input.zza(zzbp.zza.zzf.parser());
                    if (this.zzgm == null) {
                        this.zzgm = message3;
                        break;
                    } else {
                        this.zzgm = (zzbp.zza.zzf) ((zzbp.zza.zzf.zza_2) ((zzbp.zza.zzf.zza_2) this.zzgm.zzanh()).zza(message3)).zzanr();
                        break;
                    }
                case 464:
                    this.zzgn = Long.valueOf(input.zzamd());
                    break;
                case 472:
                    this.zzgo = Long.valueOf(input.zzamd());
                    break;
                case 480:
                    this.zzgp = Long.valueOf(input.zzamd());
                    break;
                case 488:
                    this.zzgq = Long.valueOf(input.zzamd());
                    break;
                // Tags 496, 504 and 512 are fields 62 to 64, and tags 568 and 576 below are fields
                // 71 and 72, matching the placement in writeTo.
                case 496:
                    this.zzgt = Long.valueOf(input.zzamd());
                    break;
                case 504:
                    this.zzgu = Long.valueOf(input.zzamd());
                    break;
                case 512:
                    this.zzgw = Long.valueOf(input.zzamd());
                    break;
                case 520:
                    int position5 = input.getPosition();
                    int value7 = input.zzamc();
                    // Field 65 is stored only for 0 to 3. For example, 4 leaves zzgx unchanged and
                    // is passed on after rewinding.
                    switch (value7) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                            this.zzgx = zzbw.zzh(value7);
                            break;
                        default:
                            input.zzhg(position5);
                            zza(input, tag);
                            break;
                    }
                    break;
                case 528:
                    int position6 = input.getPosition();
                    int value8 = input.zzamc();
                    // Field 66 has the same 0 to 3 range and rewind path as field 65.
                    switch (value8) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                            this.zzgy = zzcc.zzj(value8);
                            break;
                        default:
                            input.zzhg(position6);
                            zza(input, tag);
                            break;
                    }
                    break;
                case 538:
                    this.zzgv = input.readString();
                    break;
                case 544:
                    int position7 = input.getPosition();
                    int value9 = input.zzamc();
                    // Field 68 (tag 544 = 68*8) is stored only for 0 to 3.
                    switch (value9) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                            this.zzgz = zzbp.zza.zzb.zzf(value9);
                            break;
                        default:
                            input.zzhg(position7);
                            zza(input, tag);
                            break;
                    }
                    break;
                case 554:
                    // Field 69 (tag 554 = 69*8+2): the first occurrence is stored, and later ones
                    // are combined with it.
                    zzbp.zzf message4 = input.zza(zzbp.zzf.parser());
                    if (this.zzha == null) {
                        this.zzha = message4;
                        break;
                    } else {
                        this.zzha = (zzbp.zzf) ((zzbp.zzf.zza) ((zzbp.zzf.zza) this.zzha.zzanh()).zza(message4)).zzanr();
                        break;
                    }
                case 560:
                    this.zzhb = Long.valueOf(input.zzamd());
                    break;
                case 568:
                    this.zzgr = Long.valueOf(input.zzamd());
                    break;
                case 576:
                    this.zzgs = Long.valueOf(input.zzamd());
                    break;
                case 584:
                    int position8 = input.getPosition();
                    int value10 = input.zzamc();
                    // Field 73 (tag 584 = 73*8) shares the zzbz set of 0, 1, 2 and 1000 with
                    // fields 48, 49 and 56.
                    switch (value10) {
                        case 0:
                        case 1:
                        case 2:
                        case 1000:
                            this.zzhc = zzbz.zzi(value10);
                            break;
                        default:
                            input.zzhg(position8);
                            zza(input, tag);
                            break;
                    }
                    break;
                case 1610:
                    // Tag 1610 is field 201 as a nested message, combined with any stored value in
                    // the same way as the other message fields.
                    zzbp.zze message5 = input.zza(zzbp.zze.parser());
                    if (this.zzhj == null) {
                        this.zzhj = message5;
                        break;
                    } else {
                        this.zzhj = (zzbp.zze) ((zzbp.zze.zza) ((zzbp.zze.zza) this.zzhj.zzanh()).zza(message5)).zzanr();
                        break;
                    }
                default:
                    // Tags not listed here go to the base class. When it returns false, parsing
                    // stops and returns this object with the fields read so far, leaving the rest
                    // of the input unread.
                    if (super.zza(input, tag)) {
                        break;
                    } else {
                        return this;
                    }
            }
        }
    }
}
