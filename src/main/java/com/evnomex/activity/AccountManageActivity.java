/*
 * Shows the player's account security screen: how safe the account is rated, whether a mail
 * address and a phone number are bound, and buttons to bind or change them and to change the
 * password. On create, readBindState copies the bound mail and phone from AccountManager into
 * fields, and initViewContent turns those fields into labels, colours and click handlers, so the
 * read must come first. A password change is checked locally, sent through NetBusiness, and
 * finished when the socket reply for command 122 reaches socketHandleMsg, which closes the dialog
 * on success. The activity stays registered as a socket listener until the close button or the
 * back key removes it.
 */
package com.evnomex.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evnomex.AccountManager;
import com.evnomex.model.GmGlobal;
import com.evnomex.vellalin.bltx.R;
import com.evnomex.net.NetBusiness;
import com.evnomex.net.SocketMsgListener;
import com.evnomex.protocol.ProtoBasis;
import com.evnomex.protocol.ProtoPlayer;
import com.evnomex.tools.SecureUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Screen activity that also receives socket messages, so it must be added to and removed from
 * NetBusiness's listener list around its visible life.
 */
public class AccountManageActivity extends CommonActivity implements
		SocketMsgListener {
	/**
	 * Opaque ARGB text colours: green marks a bound or high-safety state, red an unbound or low
	 * one, white the middle safety level.
	 */
	private static final int COLOR_WHITE = 0xffffffff;
	private static final int COLOR_RED = 0xffcd0000;
	private static final int COLOR_GREEN = 0xff00b600;

	/**
	 * Tags stored on the two operate buttons so one shared OperateClick listener can tell which
	 * button was pressed.
	 */
	private static final int BUTTON_MAIL = 1;
	private static final int BUTTON_PHONE = 2;

	/**
	 * Password dialog that is open now, or null; kept as a field so modifyPasswordResp can close
	 * it when the server confirms the change.
	 */
	private Dialog dlgModifyPsw;

	/**
	 * 是否绑定了email
	 */
	private boolean isBindMail = false;
	/**
	 * 是否绑定了手机
	 */
	private boolean isBindPhone = true;
	/**
	 * 绑定的手机号码
	 */
	private String mBindPhoneNum = "10000000000";

	/**
	 * Builds the screen only while the game is running; otherwise it finishes at once without
	 * setting a layout or registering for socket messages.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!GmGlobal.isGameStart) {
			finish();
		} else {
			setContentView(R.layout.layout_accountmanage);
			Button btnHelp = (Button) findViewById(R.id.btn_help);
			btnHelp.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(AccountManageActivity.this,
							HelpDocumentActivity.class);
					AccountManageActivity.this.startActivityForResult(intent, 0);
				}
			});

			Button btnClose = (Button) findViewById(R.id.btn_close);
			btnClose.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					AccountManageActivity.this.setResult(RESULT_CANCELED,null);
					NetBusiness.RemoveSocketListener(AccountManageActivity.this);
					AccountManageActivity.this.finish();
				}
			});

			// Must run before initViewContent, which builds every label and button state from the
			// flags that readBindState sets.
			readBindState();
			initViewContent();

			// Registered last, after the views exist, because reply handling may dismiss the
			// password dialog and show toasts.
			NetBusiness.PutSokcetListener(this);
		}

	}

	/**
	 * 初始化界面内容
	 */
	public void initViewContent() {
		// Safety level counts bound contacts: both bound gives high in green, neither gives low in
		// red, exactly one gives middle in white.
		TextView tv_safeLevel = (TextView) findViewById(R.id.tv_safeLevel);
		if (isBindMail && isBindPhone) {
			tv_safeLevel.setText(R.string.account_level_high);
			tv_safeLevel.setTextColor(COLOR_GREEN);
		} else if (!isBindMail && !isBindPhone) {
			tv_safeLevel.setText(R.string.account_level_low);
			tv_safeLevel.setTextColor(COLOR_RED);
		} else {
			tv_safeLevel.setText(R.string.account_level_middle);
			tv_safeLevel.setTextColor(COLOR_WHITE);
		}

		TextView tv_bindMailStatus = (TextView) findViewById(R.id.tv_bindMailStatus);
		if (isBindMail) {
			tv_bindMailStatus.setText(R.string.account_havebind_mail);
			tv_bindMailStatus.setTextColor(COLOR_GREEN);
		} else {
			tv_bindMailStatus.setText(R.string.account_nobind_mail);
			tv_bindMailStatus.setTextColor(COLOR_RED);
		}

		TextView tv_bindPhoneStatus = (TextView) findViewById(R.id.tv_bindPhoneStatus);
		if (isBindPhone) {
			// Masks the last four digits and writes the result back into the field, e.g.
			// "13812345678" becomes "1381234****"; a second call masks the same four places and
			// leaves the text unchanged.
			mBindPhoneNum = mBindPhoneNum.substring(0, mBindPhoneNum.length() - 4);
			mBindPhoneNum += "****";
			String s_bindPhoneDesc = getString(R.string.account_havebind_phone) + mBindPhoneNum;
			tv_bindPhoneStatus.setText(s_bindPhoneDesc);
			tv_bindPhoneStatus.setTextColor(COLOR_GREEN);
		} else {
			tv_bindPhoneStatus.setText(R.string.account_nobind_phone);
			tv_bindPhoneStatus.setTextColor(COLOR_RED);
		}

		Button btn_operateMail = (Button) findViewById(R.id.btn_operate_mail);
		if (isBindMail) {
			btn_operateMail.setText(R.string.account_change);
		} else {
			btn_operateMail.setText(R.string.account_apply);
		}
		btn_operateMail.setTag(BUTTON_MAIL);
		// One listener instance serves both operate buttons; it reads the button's tag to choose
		// the mail or phone branch.
		OperateClick operateClick = new OperateClick();
		btn_operateMail.setOnClickListener(operateClick);

		Button btn_operatePhone = (Button) findViewById(R.id.btn_operate_phone);
		if (isBindPhone) {
			btn_operatePhone.setText(R.string.account_change);
		} else {
			btn_operatePhone.setText(R.string.account_apply);
		}
		btn_operatePhone.setTag(BUTTON_PHONE);
		btn_operatePhone.setOnClickListener(operateClick);
		
		Button btn_changePassword = (Button) findViewById(R.id.btn_changePassword);
		ChangePasswordClick changePasswordClick = new ChangePasswordClick();
		btn_changePassword.setOnClickListener(changePasswordClick);

	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
	}

	/**
	 * Handles only command 122, the password change; every other message, or a send failure whose
	 * arg2 is 0, falls through and returns false.
	 */
	@Override
	public boolean socketHandleMsg(Message msg) {
		// 61441: send failed, 61442: correct reply, 61446: timeout; 122 is the command id
		switch (msg.what) {
		case 61441:
			if (msg.arg2 != 0) {
				if (122 == msg.arg1) {
					return netSendFail();
				}
			}
			break;
		case 61442:
			if (122 == msg.arg1) {
				return modifyPasswordResp((ProtoBasis.CommonAnswer) msg.obj);
			}
			break;
		case 61446:
			if (122 == msg.arg1) {
				return netTimeout();
			}
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * Closes the progress dialog shown when the request was sent, then reports the outcome; it
	 * returns true only when the answer is non-null and its error code is OK.
	 */
	public boolean modifyPasswordResp(ProtoBasis.CommonAnswer answer) {
		cancelNetDialog();
		boolean z;
		if (answer != null && ProtoBasis.eErrorCode.OK == answer.getErrCode()) {
			// Dismissing also fires the dismiss listener, which sets dlgModifyPsw back to null.
			if (dlgModifyPsw != null) {
				dlgModifyPsw.dismiss();
			}
			showToast(R.string.account_toast_modify_suc);
			z = true;
		} else {
			// A null answer shows no error dialog and just returns false.
			if (answer != null) {
				showErrorDialog(answer.getErrCode().getNumber());
			}
			z = false;
		}
		return z;
	}

	/**
	 * On back, removes the socket listener and finishes with RESULT_CANCELED, matching the close
	 * button; the key event is still passed to the superclass afterwards.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			NetBusiness.RemoveSocketListener(this);
			this.setResult(RESULT_CANCELED,null);
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	public class MsgHandle extends Handler {
		public MsgHandle() {
			super();
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	}
	
	/**
	 * 修改密码的点击事件
	 *
	 */
	public class ChangePasswordClick implements View.OnClickListener {

		public void onClick(View v) {
			showChangePasswordDlg();
		}
		
		/**
		 * Builds a new dialog on each click and stores it in dlgModifyPsw; the ensure button
		 * validates the three fields, sends the request and shows a progress dialog, and the
		 * dialog itself stays open until the reply arrives or the user closes it.
		 */
		private void showChangePasswordDlg() {
			final EditText et_newPassword;
			final EditText et_againNewPassword;
			final EditText et_oldPassword;
			
			dlgModifyPsw = new Dialog(AccountManageActivity.this, R.style.comdialog2);
			View popDlgView = getLayoutInflater().inflate(R.layout.dialog_change_password, null);
			Button btn_close = (Button) popDlgView.findViewById(R.id.btn_closeDialog);
			btn_close.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dlgModifyPsw.dismiss();
				}
			});
			
			et_oldPassword = (EditText) popDlgView.findViewById(R.id.et_oldPassword);
			et_newPassword = (EditText) popDlgView.findViewById(R.id.et_newPassword);
			et_againNewPassword = (EditText) popDlgView.findViewById(R.id.et_againNewPassword);
			
			Button btn_ensure = (Button) popDlgView.findViewById(R.id.btn_ensure);
			btn_ensure.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					String s_oldPassword = et_oldPassword.getText().toString();
					String s_newPassword = et_newPassword.getText().toString();
					String s_againNewPassword = et_againNewPassword.getText().toString();
					// Nothing is sent unless every check passes; a failing check has already shown
					// its own toast.
					boolean isLegality = isInputLegality(s_oldPassword,s_newPassword,s_againNewPassword);
					if(isLegality){
						Log.e("tester", "is legality");
						ProtoPlayer.PasswordMod.Builder builder = ProtoPlayer.PasswordMod.newBuilder();
						ProtoBasis.Instruction.Builder instruction = ProtoBasis.Instruction.newBuilder();
						instruction.setCmd(ProtoBasis.eCommand.MODIFY_PASSWORD);
						builder.setCmd(instruction);
						// Both passwords are passed through SecureUtils.MD5Util.MD5 before being
						// placed in the request, so the raw text is not put into the message.
						String oldPsd = SecureUtils.MD5Util.MD5(s_oldPassword);
						String newPsd = SecureUtils.MD5Util.MD5(s_newPassword);
						builder.setOldPwd(oldPsd);
						builder.setNewPwd(newPsd);
						NetBusiness.modifyPassword(builder.build());
						showNetDialog(getString(R.string.dataRequesting));
					}
				}
			});

			// Clears the field on any dismiss, whether from the close button or a successful
			// reply, so a later reply does not act on a closed dialog.
			dlgModifyPsw.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					dlgModifyPsw = null;
				}
			});
			dlgModifyPsw.setCanceledOnTouchOutside(false);
			dlgModifyPsw.setContentView(popDlgView);
			dlgModifyPsw.show();
		}

		/**
		 * Checks in a fixed order and shows one toast for the first failure only: old password
		 * present and at least 6 characters, new password the same, confirmation present and equal
		 * to the new one, and new different from old. For example, old "abc123" and new and
		 * confirmation both "abc123" pass every length test but fail the last check. No maximum
		 * length is checked.
		 */
		private boolean isInputLegality(String oldPassword,
				String newPassword, String againNewPassword) {
			boolean isLegal = true;
			final int charCnt = oldPassword.length();
			if (charCnt <= 0) {
				showToast(R.string.account_toast_input_oldpassword);
				isLegal = false;
			} else if(charCnt >0 && charCnt <6){
				showToast(R.string.account_toast_length);
				isLegal = false;
			}else {
				final int n_newPassword = newPassword.length();
				if(n_newPassword <= 0){
					showToast(R.string.account_toast_input_newpassword);
					isLegal = false;
				} else if(n_newPassword > 0 && n_newPassword < 6){
					showToast(R.string.account_toast_length);
					isLegal = false;
				} else {
					final int againPasswordLen = againNewPassword.length();
					if(againPasswordLen <= 0){
						showToast(R.string.account_toast_input_againnewpassword);
						isLegal = false;
					} else if(!newPassword.equals(againNewPassword)){
						showToast(R.string.account_toast_not_equal);
						isLegal = false;
					} else if(oldPassword.equals(newPassword)){
						//新密码和旧密码相同
						showToast(R.string.account_toast_equal);
						isLegal = false;
					}
				}
			}
			return isLegal;
		}
	}

	/**
	 * 操作绑定邮箱和手机的点击事件
	 * 
	 * 
	 */
	public class OperateClick implements android.view.View.OnClickListener {

		/**
		 * The tag holds an Integer set by initViewContent; any tag other than BUTTON_MAIL takes
		 * the phone branch, and the current bind flag chooses between the change dialog and the
		 * first-time bind dialog.
		 */
		public void onClick(View v) {
			int flag = (Integer) v.getTag();
			if (BUTTON_MAIL == flag) {
				if (isBindMail) {
					showChangeBindDlg(flag);
				} else {
					showBindDlg(flag);
				}
			} else {
				if (isBindPhone) {
					showChangeBindDlg(flag);
				} else {
					showBindDlg(flag);
				}
			}
		}

		/**
		 * Fills one shared layout with the mail or phone wording; the flag is copied into a final
		 * local so the inner click listeners can read it.
		 */
		private void showChangeBindDlg(int flag) {
			final int mFlag = flag;
			final Dialog dlg = new Dialog(AccountManageActivity.this,
					R.style.comdialog2);
			View popDlgView = getLayoutInflater().inflate(
					R.layout.dialog_change_bind, null);
			Button btn_close = (Button) popDlgView
					.findViewById(R.id.btn_closeDialog);
			btn_close.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dlg.dismiss();
				}
			});
			TextView tv_changeFirstStep = (TextView) popDlgView
					.findViewById(R.id.tv_changeFirstStep);
			TextView tv_changeSecondDesc = (TextView) popDlgView
					.findViewById(R.id.tv_changeSecondDesc);
			TextView tv_changeThirdDesc = (TextView) popDlgView
					.findViewById(R.id.tv_changeThirdDesc);

			final EditText et_changeWhich = (EditText) popDlgView
					.findViewById(R.id.et_changeWhich);
			final EditText et_changeCode = (EditText) popDlgView
					.findViewById(R.id.et_changeCode);

			if (BUTTON_MAIL == mFlag) {
				tv_changeFirstStep.setText(R.string.account_changebind_firstinputmail);
				tv_changeSecondDesc.setText(R.string.account_changebind_mail_desc1);
				tv_changeThirdDesc.setText(R.string.account_changebind_mail_desc2);
				et_changeWhich.setHint(R.string.account_bind_hintmail);
			} else {
				tv_changeFirstStep.setText(R.string.account_changebind_firstinputphone);
				tv_changeSecondDesc.setText(R.string.account_changebind_phone_desc1);
				tv_changeThirdDesc.setText(R.string.account_changebind_phone_desc2);
				et_changeWhich.setHint(R.string.account_bind_hintphone);
				// Phone entry switches the field to a number keyboard; mail keeps the layout's
				// input type.
				et_changeWhich.setInputType(EditorInfo.TYPE_CLASS_NUMBER);
			}
			Button btn_changeGetCode = (Button) popDlgView
					.findViewById(R.id.btn_changeGetCode);
			btn_changeGetCode.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The input is trimmed before checking, and the toast tells whether the
					// address or number passed the format check.
					String s_input = et_changeWhich.getText().toString().trim();
					if (BUTTON_MAIL == mFlag) {
						if (checkEmail(s_input)) {
							showToast(R.string.account_toast_mail_send);
						} else {
							showToast(R.string.account_mail_notvalid);
						}
					} else {
						if (checkPhone(s_input)) {
							showToast(R.string.account_toast_phone_send);
						} else {
							showToast(R.string.account_phone_notvalid);
						}
					}
				}
			});
			Button btn_ensureChange = (Button) popDlgView
					.findViewById(R.id.btn_ensureChange);
			// Only checks that a code was entered; an empty code shows a prompt toast.
			btn_ensureChange.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String s_inputCode = et_changeCode.getText().toString()
							.trim();
					if (s_inputCode.length() <= 0) {
						showToast(R.string.account_pls_inputcode);
					}
				}
			});

			dlg.setCanceledOnTouchOutside(false);
			dlg.setContentView(popDlgView);
			dlg.show();
		}

		/**
		 * Same structure as showChangeBindDlg but built on the bind layout with two description
		 * lines, used when nothing of that kind is bound yet.
		 */
		private void showBindDlg(int flag) {
			final int mFlag = flag;
			final Dialog dlg = new Dialog(AccountManageActivity.this,
					R.style.comdialog2);
			View popDlgView = getLayoutInflater().inflate(
					R.layout.dialog_bind_account, null);
			Button btn_close = (Button) popDlgView
					.findViewById(R.id.btn_closeDialog);
			btn_close.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dlg.dismiss();
				}
			});
			TextView tv_bindDesc1 = (TextView) popDlgView
					.findViewById(R.id.tv_bindDesc1);
			TextView tv_bindDesc2 = (TextView) popDlgView
					.findViewById(R.id.tv_bindDesc2);

			final EditText et_bindWhich = (EditText) popDlgView
					.findViewById(R.id.et_which);
			final EditText et_inputCode = (EditText) popDlgView
					.findViewById(R.id.et_code);

			if (BUTTON_MAIL == mFlag) {
				tv_bindDesc1.setText(R.string.account_bindmail_desc1);
				tv_bindDesc2.setText(R.string.account_bindmail_desc2);
				et_bindWhich.setHint(R.string.account_bind_hintmail);
			} else {
				tv_bindDesc1.setText(R.string.account_bindphone_desc1);
				tv_bindDesc2.setText(R.string.account_bindphone_desc2);
				et_bindWhich.setHint(R.string.account_bind_hintphone);
				et_bindWhich.setInputType(EditorInfo.TYPE_CLASS_NUMBER);
			}
			Button btn_getCode = (Button) popDlgView
					.findViewById(R.id.btn_getCode);
			btn_getCode.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String s_input = et_bindWhich.getText().toString().trim();
					if (BUTTON_MAIL == mFlag) {
						if (checkEmail(s_input)) {
							showToast(R.string.account_toast_mail_send);
						} else {
							showToast(R.string.account_mail_notvalid);
						}
					} else {
						if (checkPhone(s_input)) {
							showToast(R.string.account_toast_phone_send);
						} else {
							showToast(R.string.account_phone_notvalid);
						}
					}
				}
			});
			Button btn_ensureBind = (Button) popDlgView
					.findViewById(R.id.btn_ensureBind);
			btn_ensureBind.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String s_inputCode = et_inputCode.getText().toString()
							.trim();
					if (s_inputCode.length() <= 0) {
						showToast(R.string.account_pls_inputcode);
					}
				}
			});

			dlg.setCanceledOnTouchOutside(false);
			dlg.setContentView(popDlgView);
			dlg.show();
		}

		/**
		 * 验证输入邮箱的合法性
		 */
		private boolean checkEmail(String email) {
			final Pattern pattern = Pattern
					.compile("^\\w+([-.]\\w+)*@\\w+([-]\\w+)*\\.(\\w+([-]\\w+)*\\.)*[a-zA-Z]{2,}$");
			final Matcher matcher = pattern.matcher(email);
			return matcher.matches();
		}

		/**
		 * 验证电话号码的合法性
		 */
		private boolean checkPhone(String phone) {
			// Accepts any string of exactly 11 characters; for example "13812345678" passes and
			// "1381234567" fails.
			return phone.length() == 11;
		}
	}

	/**
	 * Reads the account once from the AccountManager singleton; a null account counts as having
	 * nothing bound.
	 */
	public void readBindState() {
		AccountManager.AccountInfo accountInfo = AccountManager.instance().getAccount();
		// An empty mail or phone string means not bound.
		isBindMail = accountInfo != null && accountInfo.mEmail.length() > 0;
		isBindPhone = accountInfo != null && accountInfo.mPhoneNumber.length() > 0;
		// The number is copied only when bound; otherwise mBindPhoneNum keeps its earlier value,
		// which initViewContent does not show because isBindPhone is false.
		if (isBindPhone) {
			mBindPhoneNum = accountInfo.mPhoneNumber;
		}
	}

}
