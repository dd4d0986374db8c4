// Plain stand-in for the host platform: a date field edit.
package kd.bos.form.field;

import java.util.Date;

public class DateEdit extends FieldEdit {
    public void setMaxDate(Date maxDate) {
        record("maxDate", maxDate);
    }
}
