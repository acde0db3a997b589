/*
 * Holds one record of seven boxed fields and makes it Parcelable so it can be passed through
 * Android Bundles and Intents. The Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them: a long, three ints, a double and two ints. Changing one side without
 * the other shifts every later field. CREATOR is what Android uses to rebuild instances, and the
 * no-argument constructor sets every field to zero instead of null.
 */
package com.pritelor.creditcalc;

import android.os.Parcel;
import android.os.Parcelable;

public class DopPayList implements Parcelable {

    /**
     * Stores the given references as they are; a null argument is accepted here but would throw
     * when written to a Parcel, because each write unboxes its field.
     */
    public DopPayList(Long дата_платежа, Integer тип_погашения, Integer тип_платежа,
                      Integer периодичность, Double значение,
                      Integer учитывать_в_счет_долга, Integer только_проценты) {
        this.дата_платежа = дата_платежа;
        this.тип_погашения = тип_погашения;
        this.тип_платежа = тип_платежа;
        this.периодичность = периодичность;
        this.значение = значение;
        this.учитывать_в_счет_долга = учитывать_в_счет_долга;
        this.только_проценты = только_проценты;
    }

    public Integer getУчитывать_в_счет_долга() {
        return учитывать_в_счет_долга;
    }

    public void setУчитывать_в_счет_долга(Integer учитывать_в_счет_долга) {
        this.учитывать_в_счет_долга = учитывать_в_счет_долга;
    }

    public Integer getТолько_проценты() {
        return только_проценты;
    }

    public void setТолько_проценты(Integer только_проценты) {
        this.только_проценты = только_проценты;
    }

    /**
     * Boxed types, so each field can hold null; the reads in the Parcel constructor always autobox
     * non-null values.
     */
    Long дата_платежа;
    Integer тип_погашения, тип_платежа, периодичность, учитывать_в_счет_долга, только_проценты;
    Double значение;



    /**
     * Reads must stay in the same order as the writes in writeToParcel; for example, swapping the
     * double with a neighbouring int would corrupt every field read after it.
     */
    public DopPayList(Parcel parcel){
        дата_платежа=parcel.readLong();
        тип_погашения=parcel.readInt();
        тип_платежа=parcel.readInt();
        периодичность=parcel.readInt();
        значение=parcel.readDouble();
        учитывать_в_счет_долга=parcel.readInt();
        только_проценты=parcel.readInt();
    }
    /**
     * Sets every field to zero, so a default instance can be written to a Parcel without unboxing
     * null.
     */
    public DopPayList()
    {
        дата_платежа=0L;
        тип_погашения=0;
        тип_платежа=0;
        периодичность=0;
        значение=0.0;
        учитывать_в_счет_долга=0;
        только_проценты=0;
    }

    public Long getДата_платежа() {
        return дата_платежа;
    }

    public void setДата_платежа(Long дата_платежа) {
        this.дата_платежа = дата_платежа;
    }

    public Integer getТип_погашения() {
        return тип_погашения;
    }

    public void setТип_погашения(Integer тип_погашения) {
        this.тип_погашения = тип_погашения;
    }

    public Integer getТип_платежа() {
        return тип_платежа;
    }

    public void setТип_платежа(Integer тип_платежа) {
        this.тип_платежа = тип_платежа;
    }

    public Integer getПериодичность() {
        return периодичность;
    }

    public void setПериодичность(Integer периодичность) {
        this.периодичность = периодичность;
    }

    public Double getЗначение() {
        return значение;
    }

    public void setЗначение(Double значение) {
        this.значение = значение;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Any exception, including a NullPointerException from unboxing a null field, is caught
        // and ignored, and the fields written before it stay in the parcel.
        try{
            parcel.writeLong(дата_платежа);
            parcel.writeInt(тип_погашения);
            parcel.writeInt(тип_платежа);
            parcel.writeInt(периодичность);
            parcel.writeDouble(значение);
            parcel.writeInt(учитывать_в_счет_долга);
            parcel.writeInt(только_проценты);
        }
        catch (Exception e){}
    }

    /**
     * Android requires this public static field; createFromParcel uses the Parcel constructor, and
     * newArray returns an array whose slots are all null.
     */
    public static final Parcelable.Creator<DopPayList> CREATOR = new Parcelable.Creator<DopPayList>(){
        @Override
        public DopPayList createFromParcel(Parcel parcel){
            return new DopPayList(parcel);
        }

        @Override
        public DopPayList[] newArray(int size) {
            return new DopPayList[size];
        }
    };
}
