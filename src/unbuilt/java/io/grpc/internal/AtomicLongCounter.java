/*
 * Wraps exactly one object in the field counter and records in classId which of fifteen
 * constructors built it, so that a single final class can serve as the implementation of many
 * unrelated callback interfaces. Each interface method casts counter to the one type it expects
 * and forwards to it, so calling a method that does not match the wrapped type fails with a
 * ClassCastException. Only zza(Object) reads classId to choose a branch; every other method casts
 * without checking. The no-argument constructor is the only one that builds its own wrapped
 * object, an AtomicLong for add. Several methods pass any Throwable out unchanged through rethrow,
 * including checked ones.
 */
package io.grpc.internal;

import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;

import androidx.media2.exoplayer.external.Format;
import androidx.media2.exoplayer.external.mediacodec.MediaCodecInfo;
import androidx.media2.exoplayer.external.mediacodec.MediaCodecUtil;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.common.api.internal.zaaz;
import com.google.android.gms.common.internal.zaj;
import com.google.android.gms.internal.ads.zzbfy;
import com.google.android.gms.internal.ads.zzbhs;
import com.google.android.gms.internal.ads.zzbhv;
import com.google.android.gms.internal.ads.zzcbk;
import com.google.android.gms.internal.ads.zzcfa;
import com.google.android.gms.internal.ads.zzcgs;
import com.google.android.gms.internal.ads.zzcju;
import com.google.android.gms.internal.ads.zzckg;
import com.google.android.gms.internal.ads.zzcmr;
import com.google.android.gms.internal.ads.zzcnk;
import com.google.android.gms.internal.ads.zzcnr;
import com.google.android.gms.internal.ads.zzcof;
import com.google.android.gms.internal.ads.zzcoj;
import com.google.android.gms.internal.ads.zzcyl;
import com.google.android.gms.internal.ads.zzddy;
import com.google.android.gms.internal.ads.zzdge;
import com.google.android.gms.internal.ads.zzdrj;
import com.google.android.gms.internal.ads.zzeaj;
import com.google.android.gms.internal.ads.zzeak;
import com.google.android.gms.internal.ads.zzed;
import com.google.android.gms.internal.ads.zzelf;
import com.google.android.gms.internal.ads.zzeq;
import com.google.android.gms.internal.ads.zzevj;
import com.google.android.gms.internal.ads.zzexv;
import com.google.android.gms.internal.ads.zzeyq;
import com.google.android.gms.internal.ads.zzfcb;
import com.google.android.gms.internal.ads.zzfgj;
import com.google.android.gms.internal.ads.zzfim;
import com.google.android.gms.internal.ads.zzfqn;
import com.google.firebase.iid.internal.FirebaseInstanceIdInternal;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.File;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

public final class AtomicLongCounter implements LongCounter, MediaCodecUtil.ScoreProvider, zaj, InitializationStatus,
        zzcfa, zzcju, zzcnr, zzfcb, zzdge, zzeaj, zzed, zzevj, zzfim, zzelf,
        FirebaseInstanceIdInternal.NewTokenListener {
    // Tells which constructor built this instance and so what the wrapped object is.
    public final int classId;
    /**
     * The single wrapped object, fixed at construction; its runtime type must match what the
     * called method casts it to, as recorded by classId.
     */
    public final Object counter;

    /**
     * Id 4: the Bundle is later handed to zzp by zza(zzcoj).
     */
    public AtomicLongCounter(Bundle counter) {
        classId = 4;
        this.counter = counter;
    }

    /**
     * Atomically adds l to the AtomicLong created by the no-argument constructor; a negative l
     * decreases it, the previous value returned by getAndAdd is dropped, and long overflow wraps
     * around as in plain Java arithmetic.
     */
    @Override
    public void add(long l) {
        ((AtomicLong) counter).getAndAdd(l);
    }

    /**
     * Builds a new HashMap on each call holding one entry whose value is a fresh zzbhs, so callers
     * may change the map without affecting later calls; the wrapped object must be a zzbhv (id 3)
     * or the cast throws.
     */
    @Override
    public Map getAdapterStatusMap() {
        zzbhv counter = (zzbhv) this.counter;
        HashMap map = new HashMap<>();
        map.put("com.google.android.gms.ads.MobileAds", new zzbhs());
        return map;
    }

    /**
     * Scores a codec for the wrapped Format (id 1): 1 when isFormatSupported returns true, 0 when
     * it returns false, and -1 when the query throws DecoderQueryException.
     */
    @Override
    public int getScore(Object o) {
        Format counter = (Format) this.counter;
        MediaCodecInfo info = (MediaCodecInfo) o;
        Pattern pattern = MediaCodecUtil.PROFILE_PATTERN;
        // Stays -1 only when the query throws, since both outcomes of the ternary overwrite it;
        // for example a codec that supports the format gives 1, one that does not gives 0.
        int i = -1;
        try {
            i = info.isFormatSupported(counter) ? 1 : 0;
        } catch (MediaCodecUtil.DecoderQueryException e) {}
        return i;
    }

    /**
     * Reports the connection state of the wrapped zaaz (id 2) directly, with no caching.
     */
    @Override
    public boolean isConnected() {
        return ((zaaz) counter).isConnected();
    }

    /**
     * Forwards the Uri to the zzcof stored in zzn of the wrapped object (id 6); when zzn is null
     * it only logs a message and returns, so the Uri is dropped rather than raising an error.
     */
    @Override
    public void zza(Uri uri) {
        // The double cast requires the wrapped zzcmr to also be a zzcnk at runtime; zzn is read
        // once into a local so the null check and the call use the same value.
        zzcof zzn = ((zzcnk) (zzcmr) counter).zzn;
        if (zzn == null) {
            zzcgs.zzf("Unable to pass GMSG, no AdWebViewClient for AdWebView!");
            return;
        }
        zzn.zzD(uri);
    }

    /**
     * Delegates the request to zze of the wrapped zzeak (id 9) and returns its result as is.
     */
    @Override
    public zzfqn zzb(zzcbk request) {
        return ((zzeak) counter).zze(request);
    }

    /**
     * Id 11: zza(Object) takes the Pair's first and second elements, both of which must be
     * Strings.
     */
    public AtomicLongCounter(Pair counter) {
        classId = 11;
        this.counter = counter;
    }

    /**
     * Under the wrapped zzexv's monitor, stores the given zzdrj through zzs and then calls zzS on
     * what zzr returns; the argument must be a zzdrj or the cast throws before the lock is taken.
     */
    @Override
    public void zzb(Object o) {
        zzdrj result = (zzdrj) o;
        // Locking the wrapped object makes the store and the follow-up call one step with respect
        // to zza_6, which clears the same value under the same monitor.
        synchronized ((zzexv) counter) {
            zzexv.zzs((zzexv) counter, result);
            zzexv.zzr((zzexv) counter).zzS();
            // Returning inside the synchronized block still releases the monitor.
            return;
        }
    }

    /**
     * Id 1: the Format that getScore checks each codec against.
     */
    public AtomicLongCounter(Format counter) {
        classId = 1;
        this.counter = counter;
    }

    /**
     * Id 2: the zaaz whose isConnected result is passed through.
     */
    public AtomicLongCounter(zaaz value) {
        classId = 2;
        counter = value;
    }

    /**
     * The only method that branches on classId: id 8 passes the wrapped zzcbk to zzj of the
     * argument, which must be a zzddy, and every other id treats the wrapped object as a Pair of
     * two Strings passed to zzb of a zzbfy argument.
     */
    @Override
    public void zza(Object o) {
        try {
            switch (classId) {
                case 8:
                    {
                        zzcbk counter = (zzcbk) this.counter;
                        ((zzddy) o).zzj(counter);
                        return;
                    }
                // Reached for id 11 but also for any id other than 8; for example with Pair("a",
                // "b") it calls zzb("a", "b"), while a wrapped object that is not a Pair fails the
                // cast.
                default:
                    {
                        Pair counter = (Pair) this.counter;
                        ((zzbfy) o).zzb((String) counter.first, (String) counter.second);
                        return;
                    }
            }
        } catch (Throwable thrown) {
            // rethrow never returns normally; the leading throw only tells the compiler this path
            // ends, and the original throwable is what propagates.
            throw rethrow(thrown);
        }
    }

    /**
     * Id 3: getAdapterStatusMap requires this type.
     */
    public AtomicLongCounter(zzbhv counter) {
        classId = 3;
        this.counter = counter;
    }

    /**
     * Id 8: selects the zzcbk branch of zza(Object).
     */
    public AtomicLongCounter(zzcbk counter) {
        classId = 8;
        this.counter = counter;
    }

    /**
     * Id 5: zza(boolean, long) forwards both arguments to this object.
     */
    public AtomicLongCounter(zzckg counter) {
        classId = 5;
        this.counter = counter;
    }

    /**
     * Id 6: zza(Uri) reads its zzn field after casting to zzcnk.
     */
    public AtomicLongCounter(zzcmr counter) {
        classId = 6;
        this.counter = counter;
    }

    /**
     * Id 7: zza_4 passes each item to this object.
     */
    public AtomicLongCounter(zzcyl counter) {
        classId = 7;
        this.counter = counter;
    }

    /**
     * Id 9: zzb(zzcbk) delegates to this object.
     */
    public AtomicLongCounter(zzeak counter) {
        classId = 9;
        this.counter = counter;
    }

    /**
     * Passes the item, which must be a zzeyq, to zzj of the wrapped zzcyl (id 7) and then returns
     * the same item object, so the caller gets its input back after the side effect; throwables
     * propagate unchanged.
     */
    @Override
    public Object zza_4(Object o) {
        try {
            zzcyl counter = (zzcyl) this.counter;
            zzeyq item = (zzeyq) o;
            counter.zzj(item);
            return item;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Id 10: the zzeq whose fields zza(byte[], byte[]) reads and rewrites.
     */
    public AtomicLongCounter(zzeq value) {
        classId = 10;
        counter = value;
    }

    /**
     * Under the same monitor as zzb(Object), passes null to zzs; unlike zzb it does not go on to
     * call zzS.
     */
    @Override
    public void zza_6() {
        synchronized ((zzexv) counter) {
            zzexv.zzs((zzexv) counter, null);
            return;
        }
    }

    /**
     * Id 13: both zzb(Object) and zza_6 lock on and update this object.
     */
    public AtomicLongCounter(zzexv value) {
        classId = 13;
        counter = value;
    }

    /**
     * Id 12: zza(File) delegates to this object.
     */
    public AtomicLongCounter(zzfgj value) {
        classId = 12;
        counter = value;
    }

    /**
     * Hands the wrapped Bundle (id 4) to zzp of the target; any throwable from the call leaves
     * through rethrow unchanged.
     */
    @Override
    public void zza(zzcoj target) {
        try {
            target.zzp((Bundle) counter);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Id 14: wraps a FirebaseMessaging instance.
     */
    public AtomicLongCounter(FirebaseMessaging counter) {
        classId = 14;
        this.counter = counter;
    }

    /**
     * Forwards both arguments unchanged to zzt of the wrapped zzckg (id 5).
     */
    @Override
    public void zza(boolean z, long l) {
        ((zzckg) counter).zzt(z, l);
    }

    /**
     * Id 0: the only constructor that creates its wrapped object itself, an AtomicLong starting at
     * zero, which add requires.
     */
    public AtomicLongCounter() {
        classId = 0;
        counter = new AtomicLong();
    }

    /**
     * Returns what zza of the wrapped zzfgj (id 12) returns, except that a
     * GeneralSecurityException becomes false, so false can mean either a negative answer or that
     * failure; other exceptions still propagate.
     */
    @Override
    public boolean zza(File file) {
        try {
            return ((zzfgj) counter).zza(file);
        } catch (GeneralSecurityException e) {
            return false;
        }
    }

    // Mixes the wrapped state's words in place; the byte arrays are not read.
    @Override
    public void zza(byte[] first, byte[] second) {
        // Every read and write goes to fields of the wrapped zzeq, so this needs id 10; only AND,
        // OR, XOR and NOT are used, with no shifts or additions, so bit k of each new field
        // depends only on bit k of the fields read, and nothing can overflow.
        zzeq counter = (zzeq) this.counter;
        int zzX = counter.zzX;
        int zzH = counter.zzH;
        // zzX and zzH are read here into locals and are not assigned anywhere in this method, so
        // the derived values i through i4 stay valid for the whole update.
        int i = zzX & zzH;
        int i1 = ~zzX;
        int i2 = zzH & i1;
        int i3 = ~i2 & zzH;
        int i4 = zzX | zzH;
        int zzaX = counter.zzaX;
        int zzo = counter.zzo;
        int i5 = zzaX ^ zzo;
        int zzaP = counter.zzaP;
        int zzax = counter.zzax;
        int zzg = counter.zzg;
        int i6 = ~zzg;
        // Each bit of the AND with ~zzg keeps only positions where zzg is 0; for example 0b1010 &
        // ~0b0110 gives 0b1000 in the low four bits before the XOR with zzan and the old zzZ.
        int i7 = (zzaP ^ i5 ^ zzax) & i6 ^ counter.zzan ^ counter.zzZ;
        // Many fields follow this pattern: the new value is the old value of the same field XORed
        // with a mix of other fields, and the write happens only after every read of the old
        // value.
        counter.zzZ = i7;
        // zzD is read as part of i8 before being overwritten on the next line, so swapping these
        // two lines would feed the new value back into itself.
        int i8 = i5 ^ counter.zzaJ ^ counter.zzbF ^ counter.zzaw ^ counter.zzD;
        counter.zzD = i8;
        int zzab = counter.zzab;
        int i9 = ~zzab;
        int i10 = i8 & i9;
        int zzn = counter.zzn;
        int zzaA = counter.zzaA;
        int zzaO = counter.zzaO;
        int zzbI = counter.zzbI;
        int zzaD = counter.zzaD;
        int zzL = counter.zzL;
        int zzby = counter.zzby;
        // zzbD is read here while it still holds its value from before this call; it is
        // overwritten much later with a value built from i127, so moving this read below that
        // write would change the result.
        int i11 = counter.zzbD ^ ~zzby & zzn;
        int zzaz = counter.zzaz;
        int zzbz = counter.zzbz;
        int i12 = counter.zzaF ^ zzbz & zzn ^ (zzn & zzaD ^ zzaz) & zzL;
        int zzah = counter.zzah;
        int i13 = zzah | i12;
        int zzbK = counter.zzbK;
        int i14 = i12 & zzah;
        // zzbK is captured now for the same reason; its replacement is written only after i129 has
        // been computed.
        int i15 = counter.zzbJ ^ ~zzbK & zzn ^ (~zzn & zzbI ^ zzaD) & zzL;
        int zzbG = counter.zzbG;
        int i16 = zzaO ^ ~zzaA & zzn ^ ~(counter.zzbx ^ ~zzbG & zzn) & zzL;
        int i17 = ~zzah & i16 ^ i15 ^ counter.zzaa;
        // The new zzaa, held in i17, is the base of the next large group of terms; later steps
        // read the local, not the field.
        counter.zzaa = i17;
        int i18 = counter.zzaK ^ (i17 ^ zzg);
        int i19 = i17 | zzg;
        int zzS = counter.zzS;
        int zzC = counter.zzC;
        int zzas = counter.zzas;
        int i20 = ~(~i19 & zzS) & zzC ^ zzas;
        int i21 = i17 ^ zzS;
        int i22 = ~i17 & zzg;
        int i23 = ~zzC;
        int i24 = i22 & i23;
        int zzai = counter.zzai;
        int zzau = counter.zzau;
        int i25 = zzS & i22;
        int zzbp = counter.zzbp;
        int i26 = i17 & zzg;
        int i27 = zzS & i26;
        int zzbE = counter.zzbE;
        int i28 = counter.zzbe ^ i17;
        int i29 = i28 & i23;
        int i30 = i6 & i17;
        int i31 = zzg | i30;
        int zzaB = counter.zzaB;
        int zzK = counter.zzK;
        int i32 = i20 ^ ~(zzbp ^ ~i22 & zzS) & zzai ^ (i21 ^ zzS & i31 & zzC ^ zzai & i24) & zzK ^ counter.zzf;
        counter.zzf = i32;
        int i33 = ~i32;
        int i34 = i7 & i33;
        int i35 = i32 | i7;
        int i36 = i35 & i33;
        int i37 = i7 ^ i32;
        int i38 = ~(i7 & i32);
        int i39 = i32 & i38;
        int i40 = i8 & i33;
        int i41 = i32 | i8;
        // Overwrites zzan, whose old value was already folded into i7, with the mask of i8 by the
        // inverse of the new zzf.
        counter.zzan = i40;
        // Chained assignment: the result goes to field zzr and to local i42 at once, and i42 is
        // reused later in i103, i106 and several final writes.
        int i42 = counter.zzr = ~((i26 ^ i25) & i23 ^ ~i30 & zzS ^ counter.zzaQ) & zzK
                ^ (i21 ^ i31 & i23 ^ ~(zzbE ^ (i17 ^ i27 | zzC)) & zzai) ^ counter.zzr;
        int i43 = zzas ^ (i19 ^ i27 | zzC) ^ (i31 ^ i25 ^ i29) & zzai ^ ~(i28 ^ (i30 ^ i25) & zzC ^ zzai & i29) & zzK
                ^ counter.zzd;
        counter.zzd = i43;
        int zzJ = counter.zzJ;
        int i44 = ~zzJ;
        int i45 = i43 & i44;
        int i46 = i43 & zzJ;
        int i47 = counter.zzx = ~(i22 ^ zzau ^ zzai & ~(i31 ^ zzaB)) & zzK ^ (i18 ^ ~((i30 ^ zzS & i30) & zzC) & zzai)
                ^ counter.zzx;
        int i48 = i15 ^ zzah & ~i16 ^ counter.zzak;
        counter.zzak = i48;
        int zzM = counter.zzM;
        int i49 = zzM & i48;
        int zzac = counter.zzac;
        int i50 = ~i48;
        int i51 = zzac & i50;
        int zzE = counter.zzE;
        int i52 = ~zzE;
        int zzbH = counter.zzbH;
        int zzaC = counter.zzaC;
        int zzbs = counter.zzbs;
        int i53 = zzac ^ i48;
        int i54 = counter.zzbb ^ i53;
        int i55 = zzM & i53;
        int zzaU = counter.zzaU;
        int zza = counter.zza;
        int i56 = ~i53 & zzM ^ zzac;
        int i57 = i48 ^ zzM & i50;
        int zzaG = counter.zzaG;
        int i58 = ~(zzaU ^ (i51 ^ i55) & zzE) & zza;
        int i59 = counter.zzaH ^ ~zzaG & i48;
        int zzaR = counter.zzaR;
        int zzaL = counter.zzaL;
        int i60 = counter.zzF = (~zzaR & i48 ^ zzaL) & zza ^ (zzbs & i48 ^ zzaC) ^ counter.zzF;
        int i61 = (zzaL ^ counter.zzbg & i50) & zza ^ (zzbH & i50 ^ zzaC) ^ counter.zzB;
        counter.zzB = i61;
        int i62 = i48 | zzac;
        int i63 = counter.zzaZ ^ i62;
        int i64 = i61 | i39;
        int i65 = counter.zzaI ^ i63;
        int i66 = (i63 ^ zzM & i51 & i52) & zza;
        int i67 = i51 ^ zzM & i62;
        int i68 = i67 & zzE;
        int i69 = i61 | zzJ;
        int zzU = counter.zzU;
        int i70 = ~zzU;
        int i71 = i62 & i50;
        int i72 = ~i71 & zzM;
        int i73 = ~i72 & zzE;
        int i74 = ~zzac & i48 & zzM;
        int i75 = ~(i67 ^ (i51 ^ i72) & i52) & zza;
        // zzah was captured into a local earlier; the XOR here uses that old value, while i76
        // carries the new one into the zzu, zzaI, zzg and zzU updates.
        int i76 = counter.zzah = (~i54 & zzE ^ i56 ^ ~(i56 ^ ~(i62 ^ i55) & zzE) & zza) & i70
                ^ ((~(i71 ^ i74) & zzE ^ i56) & zza ^ ((counter.zzat ^ i71 | zzE) ^ i54)) ^ zzah;
        counter.zzbA = i59 ^ ~(~counter.zzbA & i48 ^ counter.zzbf) & zza ^ zzn;
        int zzar = counter.zzar;
        int zzao = counter.zzao;
        int zzbm = counter.zzbm;
        int i77 = counter.zzbk ^ ~zzbm & i48 ^ ~(zzar & i48 ^ zzao) & zza ^ counter.zzP;
        counter.zzP = i77;
        int zzay = counter.zzay;
        int zzbC = counter.zzbC;
        int i78 = zzbC ^ (i77 | i4);
        int i79 = zzX ^ (i77 | zzay);
        int i80 = ~i77;
        int i81 = zzH & i80;
        int i82 = i ^ i81;
        int i83 = zzbC ^ (i77 | i2);
        int i84 = i3 ^ zzbC & i80;
        int i85 = zzay & i80;
        int i86 = zzbC ^ i77;
        int i87 = zzX ^ (i77 | zzX);
        int i88 = zzX & i80;
        int i89 = i ^ i88;
        int i90 = i2 & i80;
        int i91 = i77 | zzbC;
        int i92 = zzX ^ i88;
        int i93 = zzbC ^ i85;
        int i94 = zzX ^ i81;
        int i95 = i77 | zzH;
        int i96 = zzac & i48;
        int i97 = ~i96 & i48;
        int zzbw = counter.zzbw;
        int i98 = i96 ^ zzM;
        int i99 = i98 ^ zzE ^ i66 ^ (zzU | i65 ^ zza & (i55 ^ i96 & zzE)) ^ counter.zzaj;
        counter.zzaj = i99;
        int i100 = zzM & i96 ^ i62;
        int i101 = counter.zzl = (zzU | i98 ^ (i96 ^ i49 | zzE) ^ i58) ^ (i52 & i96 ^ i100 ^ i75) ^ counter.zzl;
        int i102 = i100 ^ i68 ^ ~(i74 ^ i97 ^ i73) & zza ^ ((i49 ^ ~(i97 ^ zzbw) & zzE) & zza ^ (i57 ^ zzE & i50)) & i70
                ^ counter.zzj;
        counter.zzj = i102;
        int i103 = i42 | i102;
        int i104 = ~i42;
        int i105 = i11 ^ zzL & ~(zzbG ^ zzn & zzbI);
        int i106 = i102 & i104;
        int i107 = counter.zzI ^ (i105 ^ i14);
        counter.zzI = i107;
        int zzk = counter.zzk;
        int i108 = i107 ^ zzk;
        int zzae = counter.zzae;
        int i109 = zzae & i108;
        int zzc = counter.zzc;
        int i110 = i108 | zzc;
        int i111 = ~zzc;
        int i112 = (~i108 & zzae ^ i108) & i111;
        int zzA = counter.zzA;
        int i113 = (zzk ^ i109) & zzA;
        int i114 = i108 ^ zzae;
        int i115 = ~i107;
        int i116 = zzk & i115;
        int i117 = zzae & i116;
        int i118 = ~zzk;
        int i119 = zzae & (i107 & i118);
        int i120 = i115 & zzae;
        int i121 = ~(i119 ^ zzc & i119) & zzA;
        int i122 = i107 | zzk;
        int i123 = ~i122 & zzae;
        int i124 = i114 ^ (zzc | i123) ^ (i119 ^ i117 & i111) & zzA;
        int i125 = i118 & i122;
        int i126 = zzae & i122 ^ (zzc | zzk ^ i117) ^ ~(i125 ^ i119 ^ (i116 ^ i109) & i111) & zzA;
        int zzbO = counter.zzbO;
        int i127 = counter.zzbM ^ zzbO & i107 ^ counter.zzv;
        counter.zzv = i127;
        int i128 = ~i8 & i127;
        // zzbO was read into a local before i127 was built, so it is safe to replace it here.
        counter.zzbO = i128 ^ i32;
        int i129 = i8 & i127;
        counter.zzbD = ~i129 & i127 ^ i40;
        counter.zzaB = i129 ^ i32;
        counter.zzbK = i129 ^ i129 & i33;
        int i130 = i32 | i127;
        counter.zzaQ = i8 ^ i130;
        counter.zzbM = ~i127 & i8 ^ i128 & i33;
        counter.zzbo = i127 & i33 ^ i127;
        int i131 = i8 ^ i127;
        int i132 = i127 | i8;
        counter.zzax = i132 ^ i41;
        counter.zzbn = i127 ^ i132 & i33;
        counter.zzbl = i131 & i33 ^ i132;
        counter.zzbj = i130;
        counter.zzbB = i131 ^ i130;
        int i133 = i107 ^ i120;
        int i134 = zzc & i133 ^ i133;
        int zzs = counter.zzs;
        int i135 = (~(i123 ^ (i133 | zzc)) & zzA ^ (~(i125 ^ i120) & zzc ^ i133)) & zzs ^ i126 ^ counter.zzz;
        counter.zzz = i135;
        int i136 = ~counter.zzap & i107 ^ counter.zzbv ^ counter.zzh;
        counter.zzh = i136;
        int i137 = i8 & i136;
        counter.zzbv = i137 & i9 ^ i137;
        int i138 = zzab | i136;
        int i139 = i135 | i103;
        int i140 = ~i136;
        counter.zzbd = i8 & i140 ^ i138;
        int i141 = i99 & i136;
        int i142 = ~(i134 ^ (~i120 & zzc ^ i107) & zzA) & zzs;
        int i143 = i124 ^ (i112 ^ ~(i119 ^ i120 & i111) & zzA) & zzs ^ counter.zzN;
        counter.zzN = i143;
        int zzad = counter.zzad;
        int i144 = counter.zzbL = zzad ^ i143;
        int i145 = i136 & i9;
        int zzal = counter.zzal;
        int i146 = ~zzal;
        int i147 = i99 & i143;
        int i148 = i136 ^ i143;
        int i149 = i148 ^ i99;
        int i150 = i144 & i146;
        int i151 = i143 | zzad;
        int i152 = zzal | i143;
        int i153 = i143 & i140;
        int i154 = i153 ^ i147;
        int i155 = i143 ^ i99 & i153;
        int i156 = ~i153;
        int i157 = i47 & (i136 ^ i99 & i156);
        int i158 = ~i148 & i99 ^ i136;
        int i159 = i99 & (i136 & i143);
        int i160 = ~i143;
        int i161 = i136 & i160;
        int i162 = ~i161;
        int i163 = i99 & i162;
        int i164 = i148 ^ i163;
        int i165 = i99 & (i143 | i161);
        int i166 = i47 & (i153 ^ i165);
        int i167 = i99 & i161;
        int i168 = i47 & ~i167;
        int i169 = i47 & ~(i161 ^ i167);
        int i170 = i161 ^ i163;
        int i171 = i167 ^ i156 & i143;
        int i172 = i47 & (i143 ^ i147);
        int i173 = i148 ^ i167;
        int i174 = i136 | i143;
        int i175 = i174 ^ i163;
        int zzav = counter.zzav;
        int i176 = ~i174 & i99 ^ i143;
        int i177 = zzav & i107 ^ counter.zzaS ^ counter.zzaf;
        counter.zzaf = i177;
        int i178 = i93 ^ (i177 | i91);
        int i179 = i177 & i44;
        int i180 = ~i61;
        int i181 = i179 ^ i179 & i180;
        int i182 = i181 | i43;
        int i183 = i43 & ~(i177 ^ (i61 | i179));
        int i184 = i93 ^ ~i87 & i177;
        int i185 = i83 ^ i177 & i1 ^ i43;
        int i186 = ~i177;
        int i187 = i86 ^ i95 & i186 ^ (i43 | i2 ^ i82 & i177);
        int i188 = ~i43;
        int i189 = (i90 ^ i177 & i86) & i188;
        int i190 = i181 ^ (i177 | i43);
        // zzK here is the local captured before any writes, so the new field value is the mix
        // XORed with the field's value from before this call.
        int i191 = counter.zzK = (i79 ^ ~i88 & i177) & i43 ^ i184 ^ (i135 | i85 ^ i177 & i95 ^ (i43 | i94 & i177)) ^ zzK;
        int i192 = zzJ & i177;
        int i193 = i192 & i180;
        int i194 = i181 ^ i193 & i188;
        int i195 = i177 ^ zzJ;
        int i196 = i92 & i177;
        int i197 = i195 ^ i61 ^ i183;
        int i198 = ~i135;
        int i199 = zzJ & i186;
        int i200 = zzJ & ~i199;
        int i201 = i200 ^ i193;
        int i202 = i201 ^ i45;
        int i203 = i61 | i200;
        int i204 = i195 ^ i203 ^ i43 & (i195 ^ i193);
        int i205 = i200 ^ i69 ^ ~(zzJ ^ i203) & i43;
        int i206 = i192 ^ i203;
        int i207 = i206 ^ i46;
        int i208 = zzJ ^ i199 & i180;
        int i209 = zzJ ^ (i43 | i208);
        int i210 = i199 ^ i61 ^ i45;
        int i211 = i195 ^ (i61 | i199);
        int i212 = i101 | i43 & i211;
        int i213 = i211 ^ i43 & i208;
        // As with zzK, zza is XORed with its value from before this call; the new value in i214 is
        // later used, inverted, to mask zzbN.
        int i214 = counter.zza = i184 ^ (i83 ^ (i177 | i84)) & i188 ^ (i85 ^ i196 ^ (i78 ^ i196 | i43)) & i198 ^ zza;
        int i215 = i177 | zzJ;
        int i216 = i215 ^ i182;
        int i217 = i215 ^ i193 ^ ~i201 & i43;
        int i218 = ~(i215 ^ i195 & i180) & i43 ^ i206;
        int i219 = i199 ^ (i61 | i177) ^ ~i215 & i43;
        int i220 = counter.zzo = i185 ^ (i81 & i177 ^ i189 | i135) ^ zzo;
        counter.zzbb = i187 ^ ((i93 ^ i89 & i186) & i188 ^ i178) & i198 ^ zzs;
        int i221 = zzk & i107;
        int i222 = ~i221;
        int i223 = ~(i107 ^ (zzc | i221 ^ i119) ^ i113) & zzs;
        int i224 = zzae & i222;
        int i225 = zzA & ~(zzc & ~(i125 ^ zzae & ~(zzk & i222))) ^ (i114 ^ zzc & ~i224) ^ i142 ^ counter.zzT;
        counter.zzT = i225;
        int i226 = i136 & ~i225;
        int i227 = i8 & i226;
        int i228 = ~i226;
        int i229 = i8 & i228;
        counter.zzaw = i227 ^ i10;
        int i230 = i136 & i228;
        int i231 = i8 & ~i230;
        counter.zzaA = i230 ^ i145;
        counter.zzay = (zzab | i230) ^ i230;
        int i232 = i226 ^ i137;
        int i233 = i225 ^ i136;
        counter.zzaK = i233 ^ i231 ^ i230 & i9;
        counter.zzaE = i8 & i225 ^ i233 ^ zzab;
        int i234 = i225 & i136;
        int i235 = i8 & i234;
        counter.zzaP = (i234 ^ i231) & i9 ^ i227;
        int i236 = i136 | i225;
        counter.zzaG = zzab & ~(i236 ^ i235) ^ i232;
        int i237 = i225 & i140;
        int i238 = i8 & i237;
        counter.zzs = i233 ^ i238 ^ i229 & i9;
        int i239 = i136 | i237;
        counter.zzat = i232 & i9 ^ (i8 & ~i233 ^ i239);
        int i240 = i8 & ~i236 ^ i239;
        counter.zzbx = i236 ^ i227 ^ i240 & i9;
        counter.zzbk = i240 ^ zzab & ~(i236 ^ i238);
        counter.zzar = i235 ^ (i239 ^ i229) & i9;
        // Nested assignment stores the inner expression in zzaq and then the same value XORed with
        // i138 in zzby.
        counter.zzby = (counter.zzaq = i8 & ~i237 ^ i226) ^ i138;
        int i241 = i122 ^ i224 ^ i110 ^ i121 ^ i223 ^ counter.zzR;
        counter.zzR = i241;
        int i242 = i241 & i34;
        int i243 = i61 | i242;
        int i244 = counter.zzbG = ~i35 & i241 & i180;
        int i245 = i241 & i32;
        int i246 = (i7 ^ i245) & i180;
        int i247 = i241 & i38;
        int i248 = i241 & i37;
        int i249 = i39 ^ i242 ^ i248 & i180 | zzJ;
        int i250 = ~(i39 ^ i248) & i61;
        int i251 = i34 ^ i247;
        int i252 = counter.zzaS = ~i37 & i241;
        int i253 = i245 ^ i35;
        int i254 = i39 ^ i241;
        counter.zzaJ = i254;
        int i255 = counter.zzbe = i32 ^ i247 ^ (i61 | i254);
        int i256 = i35 & i241;
        int i257 = i256 & i180;
        int i258 = i34 ^ i256;
        counter.zzbp = i258;
        // Two fields are written here: zzaz gets the inner term and zzao gets zzaz's new value
        // XORed with the masked term.
        int i259 = counter.zzao = (counter.zzaz = i254 ^ i258 & i180) ^ (i7 ^ i257) & i44;
        int i260 = i249 ^ (i243 ^ i258) ^ (i76 | i252 ^ i257) ^ counter.zzu;
        counter.zzu = i260;
        int i261 = ~i260;
        int i262 = i191 & i260;
        int i263 = counter.zzaD = i32 ^ i241 & i7;
        int i264 = i191 & i261;
        int i265 = i37 ^ i241;
        counter.zzbg = i265;
        counter.zzaI = ((~i253 & i61 ^ i265) & i44 ^ i244 | i76) ^ i259 ^ zzae;
        int i266 = counter.zzg = i61 & i253 ^ i254 ^ (zzJ | i258 ^ i250) ^ ((i265 ^ i246 | zzJ) ^ i255) & ~i76 ^ zzg;
        counter.zzU = (i251 ^ (i241 & i33 ^ i37 ^ i254 & i180 | zzJ) | i76)
                ^ (i263 ^ i64 ^ (i7 ^ (i32 ^ ~i36 & i241 | i61)) & i44) ^ zzU;
        int i267 = counter.zzV = i107 & ~counter.zzbr ^ counter.zzbt ^ counter.zzV;
        int i268 = i105 ^ i13 ^ counter.zzW;
        counter.zzW = i268;
        int zzO = counter.zzO;
        int i269 = zzO ^ i268;
        int zzG = counter.zzG;
        int i270 = zzG & i269;
        int zzaM = counter.zzaM;
        int i271 = zzc & i270 ^ zzaM;
        int i272 = i269 ^ zzG;
        int i273 = counter.zzam ^ i272;
        int zzaT = counter.zzaT;
        int zzy = counter.zzy;
        int i274 = ~zzy;
        int i275 = ~zzae;
        int i276 = counter.zzbu ^ i268;
        counter.zzaC = (zzc & ~i276 ^ zzaM) & i274;
        int i277 = ~i268;
        int i278 = zzO | i268;
        int i279 = ((zzc & ~i272 ^ zzaT) & i274 ^ i268) & i275;
        int i280 = ~i278 & zzG;
        int i281 = (i269 ^ i280) & i111;
        int i282 = ~zzO & i268;
        int i283 = ~i282;
        int i284 = counter.zzbJ = i268 & i283;
        int i285 = i283 & zzG;
        int i286 = (zzc & ~(zzO ^ i285) ^ (i280 ^ i268)) & i274;
        int i287 = zzG & i282 ^ i282 ^ zzc & i276 | zzy;
        int zzba = counter.zzba;
        int i288 = i285 ^ i269;
        int i289 = ~(zzc & ~i288 ^ zzaT) & zzy;
        int i290 = zzc & i288;
        int i291 = zzO & i277;
        counter.zzaT = i291;
        int i292 = (i291 ^ zzc & i291) & i274;
        int i293 = i268 | i291;
        counter.zzba = i293;
        int i294 = zzG & i293;
        int i295 = (i271 ^ (i282 ^ zzba ^ zzc & ~(i277 & zzG ^ i278)) & i274) & i275
                ^ (i273 ^ ((i291 ^ i294) & i111 | zzy)) ^ counter.zzt;
        counter.zzt = i295;
        int i296 = ~i295;
        // The field zzS is rewritten here, but every earlier expression used the local zzS
        // captured before any write, so the order of those earlier lines does not see this change.
        int i297 = counter.zzS = i197 ^ i205 & i296 ^ i212 ^ zzS;
        counter.zzy = i213 ^ (i295 | i209) ^ (i101 | i218 ^ i202 & i296) ^ zzy;
        int i298 = ~i101;
        counter.zzQ = i210 ^ (i295 | i207) ^ (i216 ^ (i295 | i219)) & i298 ^ counter.zzQ;
        int i299 = (i194 ^ (i295 | i190)) & i298 ^ (i217 ^ i204 & i296) ^ zzM;
        counter.zzM = i299;
        int i300 = i266 & i299;
        counter.zzbh = i300;
        counter.zzaO = i300;
        counter.zzcd = i300 ^ i299;
        counter.zzcf = i220 | i299;
        counter.zzaF = i299 ^ i266 ^ i220;
        int i301 = zzO ^ i294;
        counter.zzbu = i301 ^ i281 ^ i287;
        int i302 = i290 ^ i301;
        int i303 = i302 ^ i286;
        int i304 = i302 ^ i289 ^ i279 ^ counter.zzp;
        counter.zzp = i304;
        int i305 = i164 ^ i304 & i171 ^ i168 ^ i60 & (i165 ^ ~i171 & i304 ^ i172) ^ zzC;
        counter.zzC = i305;
        int i306 = i305 | i260;
        int i307 = i191 & ~i306;
        counter.zzaZ = i260 ^ i307;
        int i308 = ~i305;
        int i309 = i191 & i308;
        counter.zzbT = i309;
        counter.zzaY = i309;
        int i310 = ~i297;
        counter.zzbi = i305 & i310;
        counter.zzbW = i191 & i305;
        counter.zzcg = i305 & i260 ^ i264;
        counter.zzbz = i310 & (counter.zzbt = i309 ^ i305);
        int i311 = i260 & i308;
        int i312 = ~i311;
        counter.zzcc = i306 ^ i191 & i312;
        counter.zzbQ = i311 ^ i191;
        int i313 = i305 ^ i260;
        counter.zzaW = i313 ^ i262;
        counter.zzbm = i191 & ~(i260 & i312) ^ i313;
        counter.zzaX = i260 ^ i191 & ~i313;
        int i314 = i305 & i261;
        int i315 = i191 & i314;
        counter.zzbH = i305 ^ i315;
        counter.zzbX = (i260 | i314) ^ i307;
        counter.zzbE = i260 ^ i315;
        counter.zzaU = i305 ^ i264;
        counter.zzG = i47 & (i99 ^ i141 & i304) ^ (i149 ^ ~i141 & i304) ^ i60 & ~(~i170 & i304 ^ i169) ^ zzG;
        // zzac is written inside the expression, and zzbN receives that same new value masked by
        // the inverse of i214.
        counter.zzbN = (counter.zzac = i60 & (i47 & ~(i170 ^ (i143 | i304)) ^ ((i155 | i304) ^ i170))
                ^ (i173 ^ i304 & i162 ^ i47 & ~(i153 ^ i304 & i154)) ^ zzac) & ~i214;
        counter.zzY = i60 & ~(i175 ^ i304 & i158 ^ i157) ^ (i176 ^ ~i159 & i304 ^ i166) ^ counter.zzY;
        int i316 = (zzae | i284 ^ zzc & (i293 ^ i270) ^ i292) ^ i303 ^ counter.zzb;
        counter.zzb = i316;
        int i317 = ~i316;
        int i318 = zzad & i317;
        counter.zzaL = i318 ^ i143;
        int i319 = i102 ^ i316;
        counter.zzbc = i319;
        int i320 = i42 | i319;
        counter.zzbw = i135 & (i319 ^ i103);
        int i321 = i319 & i104 ^ i319;
        counter.zzaR = zzal & ~(i321 ^ i139);
        counter.zzbU = i319 ^ i42;
        int i322 = i316 ^ i151 ^ i150;
        int i323 = i102 & i316;
        int i324 = zzal & (i321 & i135 ^ i323);
        int i325 = i135 | i323 ^ i42;
        int i326 = i323 ^ i106;
        counter.zzbS = i326 & i198 & zzal;
        counter.zzbs = i135 & ~i326;
        counter.zzca = ~i323 & i316;
        counter.zzbR = i102 ^ i323 & i104;
        int i327 = i143 | i316;
        counter.zzcb = zzal & ~(i318 ^ i327);
        int i328 = i316 | zzad;
        counter.zzbY = i328;
        int i329 = zzad ^ (i143 | i328);
        int i330 = i328 & i160;
        counter.zzbZ = i318 ^ i330;
        int i331 = i318 & i160 ^ i328;
        counter.zzbI = i330;
        int i332 = ~zzad;
        int i333 = i328 & i332;
        counter.zzas = zzal | i333;
        int i334 = i316 & i160;
        counter.zzbC = i334;
        counter.zzbf = zzal & ~(i143 | i333) ^ i334;
        int i335 = (counter.zzaN = i332 & i316) & i160;
        int i336 = i333 ^ i335;
        counter.zzav = zzal | i336;
        int i337 = ~i267;
        counter.zzbP = (i336 ^ i152) & i337;
        counter.zzbF = i335;
        int i338 = i42 | i316;
        counter.zzam = i327 & i146 ^ i334 | i267;
        counter.zzau = (i267 | i331 ^ (zzal | i327)) ^ i322;
        int i339 = ~i102 & i316;
        int i340 = i316 & i104;
        int i341 = (i339 ^ i340) & i135 ^ i323;
        counter.zzaV = zzH & ~(i324 ^ i341);
        counter.zzaH = ((zzal | i333 ^ i334) ^ i329) & i337;
        counter.zzap = i338;
        int i342 = i319 ^ i338;
        counter.zzbV = zzH & ~((i135 & ~(i339 ^ i320) ^ i342) & i146 ^ i341);
        counter.zzn = i342 ^ i325 ^ zzal;
        counter.zzce = i340;
        int i343 = i316 | i102;
        counter.zzbr = i343;
        counter.zzaM = zzal & ~((i343 ^ i338) & i198 ^ i323);
        // The final write; after it returns, every updated field reflects one complete pass, and a
        // second call would mix the already updated values again.
        counter.zzbq = i343 & i317;
    }

    // Throws the given throwable unchanged, even if it is a checked exception.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so no check happens and the original object is
        // thrown; because callers let T be inferred as an unchecked type, checked exceptions need
        // no throws clause there.
        throw (T) thrown;
    }
}
