package ERR;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/** Shown by the launcher on displays wider than 1000 pixels, which no build of the game fits. */
public class Start extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		TextView line = new TextView(this);
		line.setText("This display size is not supported.");
		setContentView(line);
	}
}
