package androidx.lifecycle;

public class MutableLiveData extends z {
	@Override
    public void i(Object value) {
		z.a("setValue");
		// g grows on every set, even when value equals the stored value.
		this.g++;
		this.e = value;
		c(null);
	}
}
