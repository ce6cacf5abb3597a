/*
 * Receives incoming SMS broadcasts for an SMS box element. It decodes a PDU from the intent's pdus
 * extra and stores the sender address, a display name for it and the message body on the element,
 * then asks the element to show the message.
 */
package com.lannoren.launcherbox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

final class SmsReceiver extends BroadcastReceiver {
	private SmsBoxElement owner;

	SmsReceiver(SmsBoxElement smsBoxElement) {
		this.owner = smsBoxElement;
	}

	public final void onReceive(Context context, Intent intent) {

		// Get the SMS message.
		Bundle bundle = intent.getExtras();
		SmsMessage[] msgs;
		Object[] pdus = (Object[]) bundle.get("pdus");
		
		msgs = new SmsMessage[pdus.length];

		if (pdus.length > 0) {
			// Only the first PDU is decoded, so a message split into several parts shows just the
			// text of its first part.
			msgs[0] = SmsMessage.createFromPdu((byte[]) pdus[0]);
			this.owner.sender = msgs[0].getOriginatingAddress();
			this.owner.senderName = AppUtils.getContactName(this.owner.host.getContext(), this.owner.sender);
			// When getContactName returns null or an empty name, the sender address is used as the
			// name.
			if (this.owner.senderName == null || this.owner.senderName.length() == 0)
				this.owner.senderName = this.owner.sender;
			this.owner.messageBody = msgs[0].getMessageBody();

			this.owner.showMessage();
		}
	}
}
