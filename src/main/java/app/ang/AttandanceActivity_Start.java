package app.ang;

/**
 * Opened by Dashboard when no attendance is running: records its start ("start_attendence").
 */
public class AttandanceActivity_Start extends AttandanceActivity {

    public AttandanceActivity_Start() {
        super(R.layout.attandance_start, "start_attendence");
    }
}
