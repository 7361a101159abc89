/*
 * Supplies ad objects and a signal source that all share one request factory. The constructor
 * wraps the id, keeps the factory in e, and hands it to a b_2 stored in the inherited field a.
 * Each a overload builds an ad for its listener type and passes a Runnable to k.a. Inside it, ad.a
 * is called, and the ad is put into the inherited b under config.a() only from the callback that
 * ad.a invokes.
 */
package com.unity3d.a.a.e;

import android.content.Context;

import com.unity3d.a.a.a.b.c_2;
import com.unity3d.a.a.a.d;
import com.unity3d.a.a.a.g;
import com.unity3d.a.a.a.h;
import com.unity3d.a.a.a.j;
import com.unity3d.a.a.a.k;
import com.unity3d.a.a.a.l;
import com.unity3d.a.a.e.b.e;
import com.unity3d.a.a.e.c.b_2;

public class a_2 extends j {
    private com.unity3d.a.a.e.a.a_2 e;

    public a_2(d<l> handler, String id) {
        super(handler);
        this.e = new com.unity3d.a.a.e.a.a_2(new com.unity3d.a.a.a.a.a_2(id));
        this.a = new b_2(this.e);
    }

    @Override
    public void a(final Context context, final c_2 config, final g listener) {
        final com.unity3d.a.a.e.b.c_2 ad = new com.unity3d.a.a.e.b.c_2(context, this.e, config, this.d, listener);
        k.a(new Runnable() {
            @Override
            public void run() {
                ad.a(new com.unity3d.a.a.a.b.b_2() {
                    @Override
                    public void a() {
                        a_2.this.b.put(config.a(), ad);
                    }
                });
            }
        });
    }

    @Override
    public void a(final Context context, final c_2 config, final h listener) {
        final e ad = new e(context, this.e, config, this.d, listener);
        k.a(new Runnable() {
            @Override
            public void run() {
                ad.a(new com.unity3d.a.a.a.b.b_2() {
                    @Override
                    public void a() {
                        a_2.this.b.put(config.a(), ad);
                    }
                });
            }
        });
    }
}
