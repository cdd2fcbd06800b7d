package androidx.room;

/**
 * Calls one of five static QueryInterceptorStatement methods on b. Kind 4 and any unlisted value
 * both reach k.
 */
public final class g_2 implements Runnable {
    public final int a;
    public final QueryInterceptorStatement b;

    public g_2(QueryInterceptorStatement queryInterceptorStatement, int kind) {
        this.a = kind;
        this.b = queryInterceptorStatement;
    }

    @Override
    public final void run() {
        switch (a) {
            case 0:
                QueryInterceptorStatement.g(this.b);
                return;
            case 1:
                QueryInterceptorStatement.i(this.b);
                return;
            case 2:
                QueryInterceptorStatement.d(this.b);
                return;
            case 3:
                QueryInterceptorStatement.h(this.b);
                return;
            default:
                QueryInterceptorStatement.k(this.b);
                return;
        }
    }
}
