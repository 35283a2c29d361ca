package app.crypto.wrap;

import org.b.a.ao;
import org.b.a.bc;
import org.b.a.bi;
import org.b.a.d_2;
import org.b.a.e_2;
import org.b.a.i.a_2;

public class KeyBlob extends d_2 {
    private a_2 keyParams  = null;
    private ao         keyData   = null;

    public KeyBlob(bi sequence) {
        keyParams = a_2.a(sequence.a(0));
        keyData   = ao.a(sequence.a(1));
    }

    @Override
    public bc a() {
        e_2 p = new e_2();
        p.a(keyParams);
        p.a(keyData);
        return new bi(p);
    }

    public a_2 getKeyParams() {
        return keyParams;
    }

    public byte[] getKeyBytes() {
        return keyData.b();
    }
}
