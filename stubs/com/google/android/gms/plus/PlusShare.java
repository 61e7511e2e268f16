// Stand-in for Google Play services' PlusShare, which is served only from Google's repository.
// Only the members that the plug-in calls; getIntent() builds a plain ACTION_SEND intent.
package com.google.android.gms.plus;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class PlusShare
{
	public static class Builder
	{
		private final Intent intent = new Intent(Intent.ACTION_SEND);
		private String type;
		private Uri contentUrl;

		public Builder(Context context)
		{
		}

		public Builder setType(String type)
		{
			this.type = type;
			return this;
		}

		public Builder setText(CharSequence text)
		{
			intent.putExtra(Intent.EXTRA_TEXT, text);
			return this;
		}

		public Builder setContentUrl(Uri uri)
		{
			contentUrl = uri;
			return this;
		}

		public Intent getIntent()
		{
			// setType and setData clear each other
			return intent.setDataAndType(contentUrl, type);
		}
	}
}
