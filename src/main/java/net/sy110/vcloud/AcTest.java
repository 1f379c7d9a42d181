/*
 * Demo start screen built on AcLogin: it marks the launch intent as coming from logout before
 * AcLogin's onCreate runs, then starts the local sign-in itself unless local_mode already did.
 */
package net.sy110.vcloud;

import android.os.Bundle;

/**
 * The demo: signs in without an account through AcLogin's local-mode path, which opens the
 * device list on success.
 */
public class AcTest extends AcLogin {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Keeps AcLogin from starting its own auto sign-in with the saved account as well.
		getIntent().putExtra("isFromLogout", true);
		super.onCreate(savedInstanceState);
		// With local_mode "true" AcLogin has already started the local sign-in itself.
		if (!"true".equals(getString(R.string.local_mode))) {
			LoginServer(true);
		}
	}
}
