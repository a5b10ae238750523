package androidx.lifecycle;

public class MutableLiveData extends z {
	@Override
    public void i(Object obj) {
		z.a("setValue");
		// g grows on every set, even when obj equals the stored value.
		this.g++;
		this.e = obj;
		c(null);
	}
}
