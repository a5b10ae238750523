/*
 * Carries a seek bar preference's float value through instance-state saving: the parent's state
 * goes into the Parcel first and the value after it.
 */
package e0;

import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;

/**
 * The instance state of a SeekBarPreference that does not persist: its current value.
 */
public final class SeekBarSavedState extends Preference.BaseSavedState
{
    public float value;

    public SeekBarSavedState(Parcelable superState)
    {
        super(superState);
    }

    public SeekBarSavedState(Parcel source)
    {
        super(source);
        // Reads the value only after super(source) has taken the parent's fields, mirroring
        // writeToParcel; reordering either side misreads the value.
        value = source.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        dest.writeFloat(value);
    }

    /**
     * Android looks up this static CREATOR field to rebuild the state from a Parcel.
     */
    public static final Parcelable.Creator<SeekBarSavedState> CREATOR = new Parcelable.Creator<SeekBarSavedState>()
    {
        @Override
        public SeekBarSavedState createFromParcel(Parcel in)
        {
            return new SeekBarSavedState(in);
        }

        @Override
        public SeekBarSavedState[] newArray(int size)
        {
            return new SeekBarSavedState[size];
        }
    };
}
