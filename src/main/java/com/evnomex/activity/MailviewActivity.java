/*
 * Shows one in-game mail or report on its own screen and lets the user act on it. onCreate reads
 * the mail id, type and forward flag from the launching intent. initViewContent then picks a mail
 * pack from GmCenter by type, looks the entry up, fills the title, sender and time, and passes the
 * entry to one init* builder that inflates a layout into the content area. Battle reports become
 * HTML by putting colored fragments into GameText templates, and tapping a location opens a dialog
 * that saves a favorite to a file. Reply, delete and forward either start another activity, edit
 * the local pack or send a request through NetBusiness, and socketHandleMsg routes the server's
 * answers back while the listener added in onCreate is registered.
 */
package com.evnomex.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evnomex.MainGame;
import com.evnomex.gameres.ConfigRes;
import com.evnomex.gameres.FavoriteDataPack;
import com.evnomex.gameres.MailDataPack;
import com.evnomex.gameres.resconfig.ExploreEvent;
import com.evnomex.gameres.resconfig.ExploreEvent.EventEffect;
import com.evnomex.gameres.resconfig.GameText;
import com.evnomex.gameres.resconfig.ItemsAttribute;
import com.evnomex.gameres.resconfig.ItemsAttribute.ItemInfos;
import com.evnomex.gameres.resconfig.ScenarioDesc;
import com.evnomex.gameres.resconfig.ScenarioDesc.ScenarioDescInfo;
import com.evnomex.gameres.resconfig.SystemMessage;
import com.evnomex.gameres.resconfig.SystemMessage.MessageInfos;
import com.evnomex.gamescreen.BattleScreen;
import com.evnomex.gameview.GmTextView;
import com.evnomex.gameview.OnResultListener;
import com.evnomex.gameview.PlayerSelectDlg;
import com.evnomex.model.GameTypeName;
import com.evnomex.model.GmCenter;
import com.evnomex.model.GmFavorite;
import com.evnomex.model.GmFilePath;
import com.evnomex.model.GmGlobal;
import com.evnomex.model.GmMail;
import com.evnomex.model.Player;
import com.evnomex.vellalin.bltx.R;
import com.evnomex.net.NetBusiness;
import com.evnomex.net.SocketMsgListener;
import com.evnomex.protocol.ProtoAlliance;
import com.evnomex.protocol.ProtoBasis;
import com.evnomex.protocol.ProtoBasis.CommonAnswer;
import com.evnomex.protocol.ProtoBasis.Instruction;
import com.evnomex.protocol.ProtoBasis.ResAmount;
import com.evnomex.protocol.ProtoBasis.eBattleArray;
import com.evnomex.protocol.ProtoBasis.eBattleSide;
import com.evnomex.protocol.ProtoBasis.eCommand;
import com.evnomex.protocol.ProtoBasis.eErrorCode;
import com.evnomex.protocol.ProtoBasis.eFlagConcernment;
import com.evnomex.protocol.ProtoBasis.eForcesBranch;
import com.evnomex.protocol.ProtoBasis.eInfoType;
import com.evnomex.protocol.ProtoBasis.ePaymentCurrency;
import com.evnomex.protocol.ProtoBasis.eResType;
import com.evnomex.protocol.ProtoBasis.eTileType;
import com.evnomex.protocol.ProtoBasis.eTradableMaterial;
import com.evnomex.protocol.ProtoBasis.eTradeSide;
import com.evnomex.protocol.ProtoPlayer;
import com.evnomex.protocol.ProtoPlayer.Commodity;
import com.evnomex.protocol.ProtoPlayer.Corps;
import com.evnomex.protocol.ProtoPlayer.Explore;
import com.evnomex.protocol.ProtoPlayer.ForcesBranch;
import com.evnomex.protocol.ProtoPlayer.MyMessage;
import com.evnomex.protocol.ProtoPlayer.Report;
import com.evnomex.protocol.ProtoPlayer.TransactionReport;
import com.evnomex.protocol.ProtoPlayer.TroopsEscapeReport;
import com.evnomex.protocol.ProtoPlayer.Trophy;
import com.evnomex.protocol.ProtoPlayer.Trophy.SimpleItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.PatternSyntaxException;

/**
 * Implements SocketMsgListener so NetBusiness can deliver the answers to the forward and
 * alliance-join requests sent from this screen. initViewContent fills the state fields below, and
 * the button handlers and dialogs read them.
 */
public class MailviewActivity extends CommonActivity implements
		SocketMsgListener {
	/**
	 * HTML font templates. A value is colored by replacing the $$$ marker with it, so mColorEnemy
	 * with 12 gives <font color = #ff0000>12</font>, which Html.fromHtml shows in red. Own and
	 * defence use green and attack uses yellow.
	 */
	public String mColorEnemy = "<font color = #ff0000>$$$</font>";
	public String mColorOwn = "<font color = #00ff00>$$$</font>";
	public String mColorAttack = "<font color = #ffff00>$$$</font>";
	public String mColorDenfence = "<font color = #00ff00>$$$</font>";
	/**
	 * The marker that every color template contains. It is replaced with String.replace, which
	 * works literally, so names containing regex characters are inserted unchanged.
	 */
	public String mReplace = "$$$";
	/**
	 * Mail id from the intent extra id, or -1 when the extra is missing. It is the key for every
	 * pack lookup and removal in this screen.
	 */
	private long mId = 0;
	/**
	 * Mail type from the extra type. It selects the pack, the lookup, the builder and what reply
	 * and delete do. This code handles 1 and 9, 5, 6 and 7, 8, 11, 12 and 15, 16 and 19, and
	 * treats any other value as a plain message in the system pack.
	 */
	private int mMailType = 0;
	/**
	 * Sender and subject of a plain message, saved so the reply composer opened for type 5 can be
	 * prefilled.
	 */
	private String mSenderName = "";
	private String mSenderTitle = "";
	/**
	 * Alliance name taken from the fourth #-separated field of an invitation, sent when the user
	 * accepts it.
	 */
	private String mInviteUnionName = "";
	/**
	 * Coordinates and description of the last tapped report link. popAddFavoriteDialog reads them
	 * only when it builds a new dialog.
	 */
	private int mAddX = 0;
	private int mAddY = 0;
	private String mAddDesc = "";
	/**
	 * Cached favorite dialog. Its dismiss listener sets it back to null, so the next tap rebuilds
	 * it with the current coordinates.
	 */
	private Dialog mAddFavoriteDlg;
	private EditText mEtAddDesc;
	/**
	 * Cached forward dialog and its name field. ForwardConfirmClick reads the name, and
	 * DlgSelectPlayerResult writes a picked player's name into it.
	 */
	private Dialog mForwardMailDlg;
	private EditText mForwardMailTo;
	private PlayerSelectDlg mPlayerSelectDlg;
	/**
	 * Id and name of the player chosen in PlayerSelectDlg. A non-zero id is the only case in which
	 * the name is copied into the forward field.
	 */
	private long mToPlayerId = 0;
	private String mToPlayerName = "";
	/**
	 * True when the mail was opened as a forwarded copy. It overrides the type-based pack choice,
	 * so lookups, replay and delete all use the player pack.
	 */
	private boolean mIsForward = false;
	/**
	 * Full record of a displayed battle report, kept so a forward request can carry it. It stays
	 * null for every other type.
	 */
	private ProtoPlayer.Information mInformation;

	/**
	 * Sets up the screen for a mail already held in a GmCenter pack and registers for socket
	 * answers, but only while the game is running.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the game has not started the activity finishes at once, without inflating views or
		// registering a listener.
		if (!GmGlobal.isGameStart) {
			this.finish();
		} else {

			// The extras are read before any views are filled, because initViewContent relies on
			// the id, the type and the forward flag.
			Intent intent = this.getIntent();
			mId = intent.getLongExtra("id", -1);
			mMailType = intent.getIntExtra("type", -1);
			mIsForward = intent.getBooleanExtra("isforward", false);
			setContentView(R.layout.layout_mailview);
			Button btnHelp = (Button) findViewById(R.id.btn_help);
			btnHelp.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(MailviewActivity.this,
							HelpDocumentActivity.class);
					// Every activity started from this screen uses request code 0, and
					// onActivityResult ignores every result.
					startActivityForResult(intent, 0);
				}

			});
			Button btnClose = (Button) findViewById(R.id.btn_close);
			btnClose.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Closing counts as cancel. If the current game screen is a BattleScreen it is
					// finished as well, so leaving the mail also leaves that screen.
					setResult(RESULT_CANCELED, null);
					if (MainGame.instance().getScreen() instanceof BattleScreen) {
						MainGame.instance().finishScreen();
					}
					finish();
					NetBusiness.RemoveSocketListener(MailviewActivity.this);
				}

			});

			initViewContent();

			// Registration is what lets socketHandleMsg receive answers to requests sent from
			// here. The close, delete, success and back-key paths remove it again, and so does
			// onDestroy.
			NetBusiness.PutSokcetListener(this);
		}
	}

	/**
	 * Listener for the forward button, which initViewContent shows only for type 1.
	 */
	public class ForwardMail implements OnClickListener {

		@Override
		public void onClick(View v) {
			showForwardMailDialog();
		}
	}

	/**
	 * Builds a MailForwarding request with the FORWARDING_MAIL command, the stored report record
	 * when one is set and the single typed name. It then sends the request and shows a wait
	 * dialog, and the answer comes back through socketHandleMsg into forwardMailResp.
	 */
	public class ForwardConfirmClick implements OnClickListener {

		@Override
		public void onClick(View v) {
			String friendName = mForwardMailTo.getText().toString().trim();

			// Because of the trim, a name made only of spaces counts as empty, so nothing is sent
			// and the dialog stays open.
			if (friendName == null || friendName.length() < 1) {
				return;
			}

			ProtoPlayer.MailForwarding.Builder builder = ProtoPlayer.MailForwarding
					.newBuilder();
			ProtoBasis.Instruction.Builder cmd = ProtoBasis.Instruction
					.newBuilder();
			cmd.setCmd(ProtoBasis.eCommand.FORWARDING_MAIL);
			builder.setCmd(cmd);
			if (mInformation != null) {
				builder.setMail(mInformation);
			}
			builder.addPlayerName(friendName);

			NetBusiness.forwardMail(builder.build());
			showNetDialog(getString(R.string.dataRequesting));
		}
	}

	/**
	 * The left button's action depends on the mail type: replay a battle report, reply to a player
	 * message, accept an alliance invitation or open the friend-request screen. initViewContent
	 * hides the button for every other type, so those types never reach this method.
	 */
	public class replymailClick implements OnClickListener {

		@Override
		public void onClick(View v) {
			if (mMailType == 1 || mMailType == 9) {
				// Battle reports are looked up in the battle pack, or in the player pack for a
				// forwarded copy, the same places initViewContent used to display them.
				MailDataPack pack = GmCenter.instance().getMailPackBattle();
				if (mIsForward) {
					pack = GmCenter.instance().getMailPackPlayer();
				}

				GmMail.MailOnePackage onePackage = pack.getReport(mId);
				if (onePackage != null) {
					Report report = onePackage.mInformation.getReport();
					Intent intent = new Intent();
					// MainActivity receives the report id, the destination tile type number and
					// the forward flag. Screen id 102 is used for player-concerned reports and 104
					// for all others.
					intent.putExtra("arg1", report.getId());
					intent.putExtra("arg2", report.getDestType().getNumber());
					intent.putExtra("isforward", mIsForward);
					if (report.getConcernment() == eFlagConcernment.FC_PLAYER) {
						intent.putExtra("screenid", 102);
					} else {
						intent.putExtra("screenid", 104);
					}
					intent.setClass(MailviewActivity.this, MainActivity.class);
					startActivityForResult(intent, 0);
				}
			}

			else if (mMailType == 5) {
				// Type 5 opens the reply composer, prefilled with the sender and subject that
				// initViewContent saved.
				Intent intent = new Intent();
				intent.setClass(MailviewActivity.this, MailreplyActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("mailtype", 5);
				bundle.putString("name", mSenderName);
				bundle.putString("title", mSenderTitle);
				intent.putExtras(bundle);
				startActivityForResult(intent, 0);
			}

			else if (mMailType == 11) {
				// Type 11 accepts an invitation by applying to the alliance named in
				// mInviteUnionName. The screen stays open until applyToJoinResp handles the
				// answer.
				ProtoAlliance.ApplyToJoin.Builder builder = ProtoAlliance.ApplyToJoin
						.newBuilder();
				builder.setAllianceName(mInviteUnionName);
				Instruction.Builder cmd = Instruction.newBuilder();
				cmd.setCmd(eCommand.AL_APPLY_TO_JOIN);
				builder.setCmd(cmd);
				NetBusiness.applyToJoin(builder.build());
				showNetDialog(getString(R.string.dataRequesting));
			} else if (mMailType == 16) {

				// Type 16 only opens the friend-request screen; nothing is sent from here.
				Intent intent = new Intent();
				intent.setClass(MailviewActivity.this,
						RequestFriendsActivity.class);
				startActivityForResult(intent, 0);
			}

		}

	}

	/**
	 * Deletes the entry from the local pack only, without any server request, then closes the
	 * screen with RESULT_OK.
	 */
	public class deletemailClick implements OnClickListener {

		@Override
		public void onClick(View arg0) {
			MailDataPack pack;
			// The pack choice must match initViewContent, including the forwarded override;
			// otherwise the removal would look in a pack that does not hold this id.
			if (mMailType == 1 || mMailType == 9) {
				pack = GmCenter.instance().getMailPackBattle();
			} else if (8 == mMailType) {
				pack = GmCenter.instance().getMailPackTrade();
			} else if (5 == mMailType) {
				pack = GmCenter.instance().getMailPackPlayer();
			} else {
				pack = GmCenter.instance().getMailPackSystem();
			}
			if (mIsForward) {
				pack = GmCenter.instance().getMailPackPlayer();
			}
			// The remover depends on the kind of record: reports for 1, 9 and 19, explores for 6
			// and 7, trade reports for 8, escape reports for 12 and 15, and plain messages for
			// everything else. Type 19 falls to the system pack here, as it does in
			// initViewContent.
			if (mMailType == 1 || mMailType == 9 || mMailType == 19) {
				pack.removeReport(mId);
			} else if (mMailType == 6 || mMailType == 7) {

				pack.removeExplore(mId);
			} else if (8 == mMailType) {
				pack.removeTradeReport(mId);
			} else if (mMailType == 12 || mMailType == 15) {
				pack.removeEscReport(mId);
			} else {
				pack.removeMailMsg(mId);
			}
			NetBusiness.RemoveSocketListener(MailviewActivity.this);
			setResult(RESULT_OK, null);
			finish();
		}

	}

	/**
	 * Fills the common header and the content for the current type. It picks the pack first, then
	 * a type-specific block looks up the entry, sets the title, sender and time, configures the
	 * reply button and calls one builder. If the lookup returns null, the header keeps the system
	 * sender label and the current time, and no content is added.
	 */
	public void initViewContent() {

		MailDataPack pack;

		if (1 == mMailType || 9 == mMailType) {
			pack = GmCenter.instance().getMailPackBattle();
		} else if (8 == mMailType) {
			pack = GmCenter.instance().getMailPackTrade();
		} else if (5 == mMailType) {
			pack = GmCenter.instance().getMailPackPlayer();
		} else {
			pack = GmCenter.instance().getMailPackSystem();
		}

		if (mIsForward) {
			pack = GmCenter.instance().getMailPackPlayer();
		}

		TextView mailSendername = (TextView) findViewById(R.id.mailSendername);// 发送人姓名
		// The sender defaults to the system label. Only forwarded reports and player or alliance
		// messages overwrite it.
		mailSendername.setText(getString(R.string.system));
		TextView mailtitle = (TextView) findViewById(R.id.mailviewitle);
		TextView mailSendtime = (TextView) findViewById(R.id.mailSendtime);
		Button replymail = (Button) findViewById(R.id.btn_replymail);
		replymailClick l1 = new replymailClick();
		replymail.setOnClickListener(l1);

		LinearLayout mailContent = (LinearLayout) findViewById(R.id.ll_mailcontent);
		// Starts at the current time and is moved to the record's own timestamp once the entry is
		// found, so a missing entry shows the moment the screen opened.
		Date mailDate = new Date();
		GmMail.MailOnePackage onePackage;
		if (mMailType == 1 || mMailType == 9) {
			onePackage = pack.getReport(mId);
			replymail.setText(getString(R.string.battleplayback));
			if (onePackage != null) {
				// Saved for ForwardConfirmClick. Only the battle-report types 1 and 9 set it.
				mInformation = onePackage.mInformation;
				Report report = onePackage.mInformation.getReport();

				// 设置时间
				mailDate.setTime(report.getTime());
				// A non-zero forwarder id marks a forwarded report. The title becomes the plain
				// battle-report label and the forwarder is shown as the sender.
				if (onePackage.mInformation.getForwarderId() != 0) {
					mailtitle.setText(getString(R.string.battlereport));
					mailSendername.setText(onePackage.mInformation
							.getForwarderName());
				} else {
					if (onePackage.mInformation.getType() == eInfoType.BATTLE_REPORT
							|| onePackage.mInformation.getType() == eInfoType.ALLIANCE_BATTLE_REPORT) {
						// Concernment number 0 titles the report as a win or a loss by comparing
						// the winner with the current player's id. Number 1 appends the alliance
						// label, and any other value leaves the title unchanged.
						switch (report.getConcernment().getNumber()) {
						case 0:
							if (report.getWinner() == GmCenter.instance()
									.getPlayer().mPlayerId) {
								mailtitle.setText(getString(R.string.battlesuc));
							} else {
								mailtitle.setText(getString(R.string.battlefail));
							}
							break;
						case 1:
							String desc = getString(R.string.battlereport);
							desc += " " + "(" + getString(R.string.alliance)
									+ ")";
							mailtitle.setText(desc);
							break;
						default:
							break;
						}
					} else if (onePackage.mInformation.getType() == eInfoType.SCENARIO_BATTLE_REPORT) {
						String desc = getString(R.string.battlereport);
						desc += " " + "(" + getString(R.string.transcript)
								+ ")";
						mailtitle.setText(desc);
					}

				}

				// Player-concerned reports get the detailed layout, colored from the viewer's
				// side. Any other concernment gets the alliance layout, colored by attacker and
				// defender.
				if (report.getConcernment() == eFlagConcernment.FC_PLAYER) {
					initBattleReport(mailContent, onePackage);
				} else {
					initUnionBattleReport(mailContent, onePackage);
				}
			}
		} else if (mMailType == 19) {
			onePackage = pack.getReport(mId);
			// INVISIBLE hides the button but keeps its space in the row, unlike the GONE used for
			// the forward button.
			replymail.setVisibility(View.INVISIBLE);
			if (onePackage != null) {
				mailDate.setTime(onePackage.mInformation.getReport().getTime());
				mailtitle.setText(getString(R.string.transcriptBattleReport));
				mailSendername.setText(getString(R.string.system));
				initScenarioBattleReport(mailContent, onePackage);
			}
		} else if (mMailType == 8) {
			onePackage = pack.getTradeReport(mId);
			replymail.setVisibility(View.INVISIBLE);
			if (onePackage != null) {
				TransactionReport transReport = onePackage.mInformation
						.getTradeReport();
				mailDate.setTime(transReport.getTradeTime());
				mailtitle.setText(getString(R.string.tradeReport));
				mailSendername.setText(getString(R.string.system));
				initTradeReport(mailContent, onePackage);
			}
		} else if (mMailType == 11) {
			onePackage = pack.getMailMsg(mId);
			replymail.setText(getString(R.string.acceptText));
			// For an invitation the delete button is relabelled as refuse. It still runs
			// deletemailClick, which only removes the mail locally.
			Button button = (Button) findViewById(R.id.btn_deletemail);
			button.setText(R.string.refuseText);
			if (onePackage != null) {
				MyMessage msg = onePackage.mInformation.getMyMsg();
				mailtitle.setText(msg.getSubject());
				mailDate.setTime(msg.getTime());
				initAllianceInvite(mailContent, onePackage);

				String content = onePackage.mInformation.getMyMsg()
						.getContent();
				// Splits on the escaped #, so content a#b#c#Name#e gives Name at index 3, and that
				// becomes the alliance to apply to. initAllianceInvite shows the same content with
				// each # turned into a space.
				String[] array = content.split("\\#");
				mInviteUnionName = array[3];
			}
		} else if (mMailType == 16) {
			onePackage = pack.getMailMsg(mId);
			replymail.setText(getString(R.string.friendmanage));
			if (onePackage != null) {
				MyMessage msg = onePackage.mInformation.getMyMsg();
				mailtitle.setText(msg.getSubject());
				mailDate.setTime(msg.getTime());
				initFriendApply(mailContent, onePackage);
			}
		} else if (mMailType == 6 || mMailType == 7) {
			onePackage = pack.getExplore(mId);
			replymail.setVisibility(View.INVISIBLE);
			if (onePackage != null) {
				Explore explore = onePackage.mInformation.getExploreReport();
				Instruction instru = explore.getCmd();
				mailDate.setTime(explore.getTime());
				// END_EXPLORE records get explore titles and any other command gets mission
				// titles. In both cases an error code other than OK selects the failure title.
				if (instru.getCmd() == eCommand.END_EXPLORE) {
					if (explore.getErrCode() != eErrorCode.OK) {
						mailtitle.setText(getString(R.string.explorefail));
					} else {
						mailtitle.setText(getString(R.string.exploresuc));
					}
				} else {
					if (explore.getErrCode() != eErrorCode.OK) {
						mailtitle.setText(getString(R.string.missionfail));
					} else {
						mailtitle.setText(getString(R.string.missionsuc));
					}
				}

				initExplore(mailContent, onePackage);
			}
		} else if (mMailType == 12 || mMailType == 15) {
			onePackage = pack.getEscReport(mId);
			replymail.setVisibility(View.INVISIBLE);
			if (onePackage != null) {
				TroopsEscapeReport escReport = onePackage.mInformation
						.getEscReport();
				mailDate.setTime(escReport.getTime());
				if (escReport.getConcernment() == eFlagConcernment.FC_PLAYER) {
					mailtitle.setText(getString(R.string.titleCorpsEsc));
				} else {
					mailtitle.setText(getString(R.string.titleUnionCorpsEsc));
				}
				mailSendername.setText(getString(R.string.system));
				initEscReport(mailContent, onePackage);
			}
		} else {
			onePackage = pack.getMailMsg(mId);
			// Among the remaining types, only type 5 keeps the reply button visible.
			if (mMailType != 5) {
				replymail.setVisibility(View.INVISIBLE);
			}

			if (onePackage != null) {
				MyMessage msg = onePackage.mInformation.getMyMsg();
				mailtitle.setText(msg.getSubject());
				mailDate.setTime(msg.getTime());
				// Saved for every message type, not only player messages, although only type 5 can
				// open the reply composer.
				mSenderName = msg.getFrom();
				mSenderTitle = msg.getSubject();
				// The sender is shown only for player and alliance messages; other messages keep
				// the system label.
				if (onePackage.mInformation.getType() == eInfoType.PLAYER_MESSAGE) {
					mailSendername.setText(msg.getFrom());
				} else if (onePackage.mInformation.getType() == eInfoType.ALLIANCE_MESSAGE) {

					String string = msg.getFrom();
					mailSendername.setText(string);
				}
				initMailMessage(mailContent, onePackage);

			}

		}

		Button forwardmail = (Button) findViewById(R.id.btn_forwardmail);
		// Forwarding is offered only for type 1, not for the other battle-report type 9.
		if (mMailType == 1) {
			forwardmail.setVisibility(View.VISIBLE);
			forwardmail.setOnClickListener(new ForwardMail());
		} else {
			forwardmail.setVisibility(View.GONE);
		}

		// The pattern gives year-month-day and 24-hour time to the second, in the device's default
		// time zone.
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		String dt = dateFormat.format(mailDate);
		mailSendtime.setText(dt);
		Button deletemail = (Button) findViewById(R.id.btn_deletemail);
		// The delete listener is attached after the type blocks, so it also applies when type 11
		// has relabelled this button as refuse.
		deletemailClick l2 = new deletemailClick();
		deletemail.setOnClickListener(l2);
	}

	/**
	 * Builds the forward dialog on first use and reuses it while the field still holds it. Both
	 * the close button and the dismiss listener set the field to null, so the next call builds a
	 * fresh dialog with an empty name field.
	 */
	private void showForwardMailDialog() {
		if (mForwardMailDlg == null) {
			mForwardMailDlg = new Dialog(this, R.style.comdialog);
			View DlgView = getLayoutInflater().inflate(
					R.layout.forwardmail_item, null);

			Button shutDialog = (Button) DlgView
					.findViewById(R.id.btn_closeDialog);
			shutDialog.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Setting the field to null here, as well as in the dismiss listener, means a
					// later call never reuses a dialog that has been dismissed.
					mForwardMailDlg.dismiss();
					mForwardMailDlg = null;
				}
			});

			// The field is reassigned each time a dialog is built, so ForwardConfirmClick and the
			// player picker always use the field of the current dialog.
			mForwardMailTo = (EditText) DlgView
					.findViewById(R.id.et_inputFriendName);

			Button btn = (Button) DlgView.findViewById(R.id.btn_selectFriend);
			btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showPlayerSelectDlg();
				}
			});

			Button btn1 = (Button) DlgView.findViewById(R.id.btn_confirm);
			ForwardConfirmClick l2 = new ForwardConfirmClick();
			btn1.setOnClickListener(l2);

			mForwardMailDlg.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					mForwardMailDlg = null;
					Log.e("mailview", "dlg dismiss");
				}
			});
			mForwardMailDlg.setContentView(DlgView);
			mForwardMailDlg.show();
		} else {
			// A cached dialog that is already showing is left as it is rather than shown a second
			// time.
			if (!mForwardMailDlg.isShowing()) {
				mForwardMailDlg.show();
			}
		}
	}

	/**
	 * The picker is created once with createMyDialog(this, 5) and given its result listener. Later
	 * calls only call showMyDlg on the same instance.
	 */
	protected void showPlayerSelectDlg() {
		if (mPlayerSelectDlg == null) {
			mPlayerSelectDlg = PlayerSelectDlg.createMyDialog(this, 5);
			mPlayerSelectDlg.setSelectListener(new DlgSelectPlayerResult());
		} else {
			mPlayerSelectDlg.showMyDlg();
		}
	}

	/**
	 * Receives the picked player. The name is copied into the forward field only when the returned
	 * id is non-zero, so a result whose id is 0 or missing leaves the typed text as it is.
	 */
	public class DlgSelectPlayerResult implements OnResultListener {

		@Override
		public void result(int requestCode, Intent intent) {
			if (intent != null) {
				mToPlayerId = intent.getLongExtra("playerid", 0);
				mToPlayerName = intent.getStringExtra("playername");
				if (mToPlayerId != 0) {
					mForwardMailTo.setText(mToPlayerName);
				}
			}

		}

	}

	/**
	 * Writes one paragraph into the plain message layout. It uses a win or loss template,
	 * formatted with the chapter and section names found for the engage location, and for a win
	 * appends the reputation and item rewards.
	 */
	protected void initScenarioBattleReport(LinearLayout layout,
			GmMail.MailOnePackage onePackage) {

		LayoutInflater layoutIn = getLayoutInflater();

		View mailItem = layoutIn.inflate(R.layout.mail_message, null);
		TextView content = (TextView) mailItem.findViewById(R.id.tv_mailcontent);
		Report report = onePackage.mInformation.getReport();

		Player.GmPlayer player = GmCenter.instance().getPlayer();
		boolean isWinner = false;
		String string;
		if (report.getWinner() == player.mPlayerId) {
			isWinner = true;
			string = getString(R.string.transcriptBattleReportDesc1);
		} else {
			string = getString(R.string.transcriptBattleReportDesc3);
		}

		com.evnomex.protocol.ProtoPlayer.Position position = report
				.getEngageLocation();
		ScenarioDesc scenarioDesc = ConfigRes.instance().getScenarioDesc(
				false);
		ScenarioDescInfo descInfo = scenarioDesc.getScenarioDescInfo(
				position.getX(), position.getY());
		// When no scenario description matches the coordinates, the template is shown unformatted,
		// with its placeholders still in it.
		if (descInfo != null) {
			string = String.format(string, descInfo.mChapterName,
					descInfo.mSectionName);
		}

		// For a win with reputation 30 and one trophy item named Sword with amount 2, the text
		// appended is desc2, then prestige, then x30, then 、Sword x2, then 。. Items whose config
		// id has no entry are skipped.
		if (isWinner) {
			String addString = "";
			if (report.getReputation1() > 0) {
				addString = getString(R.string.transcriptBattleReportDesc2);
				addString += getString(R.string.prestige) + "x"
						+ report.getReputation1();

			}

			Trophy trophy = report.getTrophy();
			ItemsAttribute itemAttribute = ConfigRes.instance()
					.getItemsAttribute(false);
			if (trophy.getItemsCount() > 0) {
				List<SimpleItem> item = trophy.getItemsList();
				for (int i = 0; i < item.size(); i++) {
					SimpleItem temp = item.get(i);
					ItemInfos itemInfos = itemAttribute.getItemInfosById(temp
							.getCfgNo());
					if (itemInfos != null) {
						addString += "、" + itemInfos.mName + "x"
								+ temp.getAmount();
					}
				}
			}

			// The closing full stop is added only when something was actually appended.
			if (addString.length() > 0) {
				addString += "。";
			}

			string += addString;
		}
		content.setText(string);
		layout.addView(mailItem);
	}

	/**
	 * Plain messages are rendered as HTML, so any tags in the content are applied rather than
	 * printed.
	 */
	protected void initMailMessage(LinearLayout layout,
			GmMail.MailOnePackage onePackage) {
		LayoutInflater layoutIn = getLayoutInflater();

		View mailItem = layoutIn.inflate(R.layout.mail_message, null);
		TextView content = (TextView) mailItem.findViewById(R.id.tv_mailcontent);
		MyMessage msg = onePackage.mInformation.getMyMsg();
		String string = msg.getContent();
		content.setText(Html.fromHtml(string));
		layout.addView(mailItem);
	}

	/**
	 * Shows the invitation text with each # turned into a space, so a#b#c becomes a b c.
	 */
	protected void initAllianceInvite(LinearLayout layout,
			GmMail.MailOnePackage onePackage) {
		View mailItem = getLayoutInflater().inflate(R.layout.mail_message, null);
		TextView content = (TextView) mailItem.findViewById(R.id.tv_mailcontent);
		MyMessage msg = onePackage.mInformation.getMyMsg();
		String string = msg.getContent();
		try {
			string = string.replaceAll("#", " ");
		} catch (PatternSyntaxException e1) {
		}
		content.setText(string);
		layout.addView(mailItem);
	}

	/**
	 * Shows the requesting player's name followed by the friendApply label; the message body
	 * itself is not used.
	 */
	protected void initFriendApply(LinearLayout layout,
			GmMail.MailOnePackage onePackage) {
		View mailItem = getLayoutInflater().inflate(R.layout.mail_message, null);
		TextView content = (TextView) mailItem.findViewById(R.id.tv_mailcontent);
		MyMessage msg = onePackage.mInformation.getMyMsg();
		String string = msg.getFrom();
		string += " " + getString(R.string.friendApply);
		content.setText(string);

		layout.addView(mailItem);
	}

	/**
	 * Fills a configured system-message template: entry 1 for the buyer side and entry 2 for any
	 * other side. The placeholders [GoodsNum], [GoodsName], [MoneyNum] and [MoneyType] are
	 * replaced literally with the quantity, goods name, sum value and currency label, and the
	 * result is rendered as HTML.
	 */
	protected void initTradeReport(LinearLayout layout,
			GmMail.MailOnePackage onePackage) {
		String strKey1 = "[GoodsNum]";
		String strKey2 = "[GoodsName]";
		String strKey3 = "[MoneyNum]";
		String strKey4 = "[MoneyType]";

		SystemMessage tSystemMessage = ConfigRes.instance().getSystemMessage(
				false);
		MessageInfos infos;

		View mailItem = getLayoutInflater().inflate(R.layout.mail_message, null);
		TextView content = (TextView) mailItem.findViewById(R.id.tv_mailcontent);

		TransactionReport report = onePackage.mInformation.getTradeReport();

		if (report.getSide() == eTradeSide.TS_BUYER) { // buyer
			infos = tSystemMessage.getMessageInfos(1);
		} else {
			infos = tSystemMessage.getMessageInfos(2);
		}

		// If the template entry is missing, the content view stays empty but the item is still
		// added to the layout.
		if (infos != null) {
			Commodity good = report.getGoods();
			String descString = infos.mDesc;
			descString = descString.replace(strKey1,
					Integer.toString(report.getQuantity()));
			String goodsName = getGoodsName(good);
			descString = descString.replace(strKey2, goodsName);
			descString = descString.replace(strKey3,
					Integer.toString(report.getSumValue()));
			// Only PC_RMB is labelled as gold; every other currency is labelled as copper coin.
			if (good.getCurrency() == ePaymentCurrency.PC_RMB) {
				descString = descString.replace(strKey4, getString(R.string.gold));
			} else {
				descString = descString.replace(strKey4,
						getString(R.string.copperCoin));
			}

			content.setText(Html.fromHtml(descString));

		}

		layout.addView(mailItem);
	}

	/**
	 * Builds the escaped-troops text from system message 7 for player-concerned reports, or 8
	 * otherwise. [Name] is filled with the city name in the player case only, and [CorpsDesc] with
	 * a comma-joined list of the deserting branches that have a positive count.
	 */
	protected void initEscReport(LinearLayout layout,
			GmMail.MailOnePackage onePackage) {
		String strKey1 = "[Name]";
		String strKey2 = "[CorpsDesc]";

		SystemMessage tSystemMessage = ConfigRes.instance().getSystemMessage(
				false);
		MessageInfos infos;
		LayoutInflater layoutIn = getLayoutInflater();

		View mailItem = layoutIn.inflate(R.layout.mail_message, null);
		TextView content = (TextView) mailItem.findViewById(R.id.tv_mailcontent);

		TroopsEscapeReport report = onePackage.mInformation.getEscReport();

		if (report.getConcernment() == eFlagConcernment.FC_PLAYER) {
			infos = tSystemMessage.getMessageInfos(7);
		} else {
			infos = tSystemMessage.getMessageInfos(8);
		}

		if (infos != null) {
			String descString = infos.mDesc;
			// Only the player template gets the city name, and the spaces on both sides separate
			// it from the text around it.
			if (report.getConcernment() == eFlagConcernment.FC_PLAYER) {
				descString = descString.replace(strKey1,
						" " + report.getCityName() + " ");
			}

			String corpsDesc = "";
			boolean isNeedComma = false;
			Corps corps = report.getDeserters();
			ForcesBranch force;
			// Branch numbers 0 to 3 map to the infantry, cavalry, bower and chariot labels, and
			// other numbers or zero counts are skipped. With counts 10, 0 and 5 for branches 0, 1
			// and 2, the result is the infantry label and 10, a comma, then the bower label and 5.
			for (int i = 0; i < corps.getForceCount(); i++) {
				force = corps.getForce(i);
				switch (force.getType().getNumber()) {
				case 0:
					if (force.getNumber() > 0) {
						if (isNeedComma) {
							corpsDesc += ',' + getString(R.string.infantry)
									+ force.getNumber();
						} else {
							corpsDesc += getString(R.string.infantry)
									+ force.getNumber();
							isNeedComma = true;
						}
					}
					break;
				case 1:
					if (force.getNumber() > 0) {
						if (isNeedComma) {
							corpsDesc += ',' + getString(R.string.cavalry)
									+ force.getNumber();
						} else {
							corpsDesc += getString(R.string.cavalry)
									+ force.getNumber();
							isNeedComma = true;
						}
					}
					break;
				case 2:
					if (force.getNumber() > 0) {
						if (isNeedComma) {
							corpsDesc += ',' + getString(R.string.bower)
									+ force.getNumber();
						} else {
							corpsDesc += getString(R.string.bower)
									+ force.getNumber();
							isNeedComma = true;
						}
					}
					break;
				case 3:
					if (force.getNumber() > 0) {
						if (isNeedComma) {
							corpsDesc += ',' + getString(R.string.chariot)
									+ force.getNumber();
						} else {
							corpsDesc += getString(R.string.chariot)
									+ force.getNumber();
							isNeedComma = true;
						}
					}
					break;
				default:
					break;

				}
			}
			descString = descString.replace(strKey2, corpsDesc);
			content.setText(Html.fromHtml(descString));
		}
		layout.addView(mailItem);

	}

	/**
	 * Returns a display name for a commodity. For resources only the first ResAmount is used and
	 * mapped to a label; for treasures, equipment and chests the item config name is found by
	 * cfgNo. The result is an empty string when there is no resource entry, no config entry or an
	 * unhandled type.
	 */
	private String getGoodsName(ProtoPlayer.Commodity commodity) {
		String goodsName = "";
		ItemsAttribute itemAttribute = ConfigRes.instance().getItemsAttribute(
				false);
		ItemInfos info;
		if (commodity.getType() == eTradableMaterial.TM_RES) {
			if (commodity.getResCount() > 0) {
				ResAmount resAmount = commodity.getRes(0);
				if (resAmount.getType() == eResType.COPPER) {
					goodsName = getString(R.string.copperCoin);
				} else if (resAmount.getType() == eResType.WOOD) {
					goodsName = getString(R.string.woodlabel);
				} else if (resAmount.getType() == eResType.STONE) {
					goodsName = getString(R.string.t_mineral);
				} else if (resAmount.getType() == eResType.FOOD) {
					goodsName = getString(R.string.foodlabel);
				} else if (resAmount.getType() == eResType.IRON) {
					goodsName = getString(R.string.t_ironmine);
				}
			}
		} else if (commodity.getType() == eTradableMaterial.TM_TRESURE) {
			info = itemAttribute.getItemInfosById(commodity.getCfgNo());
			if (info != null) {
				goodsName = info.mName;
			}

		} else if (commodity.getType() == eTradableMaterial.TM_EQUIPMENT) {
			info = itemAttribute.getItemInfosById(commodity.getCfgNo());
			if (info != null) {
				goodsName = info.mName;
			}
		} else if (commodity.getType() == eTradableMaterial.TM_TRESURE_CHEST) {
			info = itemAttribute.getItemInfosById(commodity.getCfgNo());
			if (info != null) {
				goodsName = info.mName;
			}
		}
		return goodsName;
	}

	/**
	 * Turns an explore or mission record into one line. It joins a GameText prefix, a place name
	 * with coordinates and the event description for the record's mark, then fills the
	 * description's format placeholders from the record.
	 */
	protected void initExplore(LinearLayout layout,
			GmMail.MailOnePackage onePackage) {
		Explore explore = onePackage.mInformation.getExploreReport();
		Instruction instru = explore.getCmd();
		int event;

		LayoutInflater layoutIn = getLayoutInflater();

		View mailItem = layoutIn.inflate(R.layout.mail_message, null);
		TextView contentTextView = (TextView) mailItem
				.findViewById(R.id.tv_mailcontent);

		String content = null;
		GameText gameText = ConfigRes.instance().getGameText(false);
		if (instru.getCmd() == eCommand.END_EXPLORE) {
			ExploreEvent exploreEvent = ConfigRes.instance().getExploreEvent(
					false);
			event = explore.getMark();
			EventEffect eventEffect = exploreEvent.getEventEffect(event);
			// When the mark has no event effect, content stays null and the view is given null
			// text.
			if (eventEffect != null) {
				content = gameText.get("explore");
				// The explore branch always names the place with wild name 0, whatever the
				// destination type is.
				content = content
						+ GameTypeName.getWildName(0)
						+ "(" + explore.getDest().getX() + ","
						+ explore.getDest().getY() + ")";
				content = content + eventEffect.mEventDesc;
				Corps corps = explore.getCorps();

				// The format argument depends on what the record carries: the first harvested
				// amount if there is one, otherwise the total troops in the corps, otherwise the
				// chest item name. For example, forces of 30 and 20 give lost = 50.
				if (explore.getReapCount() > 0) {
					ResAmount res = explore.getReap(0);
					content = String.format(content, res.getAmount());
				} else if (corps.getForceCount() > 0) {
					int lost = 0;
					ForcesBranch forces;
					for (int i = 0; i < corps.getForceCount(); i++) {
						forces = corps.getForce(i);
						lost += forces.getNumber();
					}

					content = String.format(content, lost);
				} else {
					// A chest id of 0 means there is no chest, so the description is left
					// unformatted.
					if (explore.getChest().getId() != 0) {
						ItemsAttribute itemsAttribute = ConfigRes.instance()
								.getItemsAttribute(false);
						ItemInfos itemInfos = itemsAttribute
								.getItemInfosById(explore.getChest().getCfgNo());
						if (itemInfos != null) {
							content = String.format(content, itemInfos.mName);
						}
					}
				}
			}
			contentTextView.setText(content);

		} else {

			ExploreEvent exploreEvent = ConfigRes.instance()
					.getSendEnvoyEvent(false);
			event = explore.getMark();
			EventEffect eventEffect = exploreEvent.getEventEffect(event);

			if (eventEffect != null) {
				content = gameText.get("mission");
				content = content + GameTypeName.getWildName(explore
						.getDestType().getNumber())
						+ "("
						+ explore.getDest().getX()
						+ ","
						+ explore.getDest().getY()
						+ ")" + "，";
				content = content + eventEffect.mEventDesc;
				// Event 1 has no placeholders. Event 2 takes the people count, the friend and the
				// chest item name. Any other event takes the people count, the friend and the
				// first harvested amount, so it expects at least one reap entry.
				if (event != 1) {
					if (event == 2) {
						ItemsAttribute itemAttribute = ConfigRes.instance()
								.getItemsAttribute(false);
						ItemInfos itemInfos = itemAttribute
								.getItemInfosById(explore.getChest().getCfgNo());
						if (itemInfos != null) {
							content = String.format(content,
									explore.getPeopleNum(), explore.getFriend(),
									itemInfos.mName);
						}
					} else {
						ResAmount res = explore.getReap(0);
						content = String.format(content,
								explore.getPeopleNum(), explore.getFriend(),
								res.getAmount());
					}
				}
			}
			contentTextView.setText(content);
		}

		layout.addView(mailItem);

	}

	/**
	 * Fills the alliance battle layout, which colors by role rather than by the viewer's side:
	 * yellow for the attacker and green for the defender. It shows the place, each side's name,
	 * formation, troops, losses and recoveries, then the restraint line, the result, the capture
	 * text and the reputation changes.
	 */
	protected void initUnionBattleReport(LinearLayout layout,
			GmMail.MailOnePackage onePackage) {
		boolean isAttackNPC;
		boolean isKe = false;

		LayoutInflater layoutIn = getLayoutInflater();

		View mailItem = layoutIn.inflate(R.layout.mail_unionbattlereport, null);
		Report report = onePackage.mInformation.getReport();

		// The defender counts as a player only with a positive victim id and a victim name.
		// Otherwise the second city's name is shown as the defender and the player-only lines are
		// hidden.
		if (report.getVictim() > 0 && report.hasVictimName()) {
			isAttackNPC = false;
		} else {
			isAttackNPC = true;
		}

		// the place of the happen
		GameText gameText = ConfigRes.instance().getGameText(false);
		TextView textView = (TextView) mailItem
				.findViewById(R.id.tv_battlefieldDesc);
		// The templates use %1$b and %2$b as literal markers replaced with String.replace rather
		// than String.format, so colored HTML can be inserted. Here %2$b gets the distance and
		// %1$b the city.
		String desc = gameText.get("battleReportDesc1");
		String replace = Integer.toString(report.getBattlefieldDistance());
		replace = mColorDenfence.replace(mReplace, replace);
		desc = desc.replace("%2$b", replace);
		replace = report.getCity2Name();
		replace = mColorDenfence.replace(mReplace, replace);
		desc = desc.replace("%1$b", replace);
		textView.setText(Html.fromHtml(desc));

		// the attacker

		TextView textView1 = (TextView) mailItem.findViewById(R.id.tv_attacker);
		desc = report.getAggressorName();
		textView1.setText(Html.fromHtml(mColorAttack.replace(mReplace, desc)));

		TextView textView2 = (TextView) mailItem
				.findViewById(R.id.tv_attackerZhenfa);
		// A formation is named only when isEffectArray accepts both its number and its tactic
		// level; otherwise the nothing label is shown.
		if (!isEffectArray(report.getBattleArray1().getNumber(), report
				.getTacLv1().getNumber())) {
			desc = getString(R.string.nothing);
		} else {
			desc = GameTypeName.getZhenfaName(report.getBattleArray1()
					.getNumber());
			desc += "("
					+ GameTypeName.getArrayLevelDesc(report.getTacLv1()
							.getNumber()) + ")";
		}
		textView2.setText(Html.fromHtml((mColorAttack.replace(mReplace, desc))));

		Corps corps = report.getCorps1();
		ForcesBranch force;
		// Each force goes to the text view for its branch. Branches other than footman, cavalry,
		// archer and tank are ignored, and views for branches that are not present keep their
		// layout text.
		for (int i = 0; i < corps.getForceCount(); i++) {
			force = corps.getForce(i);
			if (force.getType() == eForcesBranch.FOOTMAN) {
				TextView textView3 = (TextView) mailItem
						.findViewById(R.id.tv_footmannums1);
				textView3.setText(Integer.toString(force.getNumber()));
			} else if (force.getType() == eForcesBranch.CAVALRY) {
				TextView textView3 = (TextView) mailItem
						.findViewById(R.id.tv_cavalrynums1);
				textView3.setText(Integer.toString(force.getNumber()));
			} else if (force.getType() == eForcesBranch.ARCHER) {
				TextView textView3 = (TextView) mailItem
						.findViewById(R.id.tv_arrowmannums1);
				textView3.setText(Integer.toString(force.getNumber()));
			} else if (force.getType() == eForcesBranch.TANK) {
				TextView textView3 = (TextView) mailItem
						.findViewById(R.id.tv_chariotnums1);
				textView3.setText(Integer.toString(force.getNumber()));
			}
		}

		corps = report.getLost1();
		for (int i = 0; i < corps.getForceCount(); i++) {
			force = corps.getForce(i);
			if (force.getType() == eForcesBranch.FOOTMAN) {
				TextView textView3 = (TextView) mailItem
						.findViewById(R.id.tv_footmandeads1);
				textView3.setText(Integer.toString(force.getNumber()));
			} else if (force.getType() == eForcesBranch.CAVALRY) {
				TextView textView3 = (TextView) mailItem
						.findViewById(R.id.tv_cavalrydeads1);
				textView3.setText(Integer.toString(force.getNumber()));
			} else if (force.getType() == eForcesBranch.ARCHER) {
				TextView textView3 = (TextView) mailItem
						.findViewById(R.id.tv_arrowmandeads1);
				textView3.setText(Integer.toString(force.getNumber()));
			} else if (force.getType() == eForcesBranch.TANK) {
				TextView textView3 = (TextView) mailItem
						.findViewById(R.id.tv_chariotdeads1);
				textView3.setText(Integer.toString(force.getNumber()));
			}
		}
		corps = report.getResurrection1();

		for (int i = 0; i < corps.getForceCount(); i++) {
			force = corps.getForce(i);
			if (force.getType() == eForcesBranch.FOOTMAN) {
				TextView textView3 = (TextView) mailItem
						.findViewById(R.id.tv_footmanrecover1);
				textView3.setText(Integer.toString(force.getNumber()));
			} else if (force.getType() == eForcesBranch.CAVALRY) {
				TextView textView3 = (TextView) mailItem
						.findViewById(R.id.tv_cavalryrecover1);
				textView3.setText(Integer.toString(force.getNumber()));
			} else if (force.getType() == eForcesBranch.ARCHER) {
				TextView textView3 = (TextView) mailItem
						.findViewById(R.id.tv_arrowmanrecover1);
				textView3.setText(Integer.toString(force.getNumber()));
			} else if (force.getType() == eForcesBranch.TANK) {
				TextView textView3 = (TextView) mailItem
						.findViewById(R.id.tv_chariotrecover1);
				textView3.setText(Integer.toString(force.getNumber()));
			}
		}

		// the one denfence
		TextView textView3 = (TextView) mailItem
				.findViewById(R.id.tv_defenser);
		if (isAttackNPC) {
			desc = report.getCity2Name();
		} else {
			desc = report.getVictimName();
		}
		textView3.setText(Html.fromHtml(mColorDenfence.replace(mReplace, desc)));

		textView3 = (TextView) mailItem.findViewById(R.id.tv_defenserZhenfa);
		if (!isEffectArray(report.getBattleArray2().getNumber(), report
				.getTacLv2().getNumber())) {
			desc = getString(R.string.nothing);
		} else {
			desc = GameTypeName.getZhenfaName(report.getBattleArray2()
					.getNumber());
			desc += "("
					+ GameTypeName.getArrayLevelDesc(report.getTacLv2()
							.getNumber()) + ")";
		}

		textView3.setText(Html.fromHtml(mColorDenfence.replace(mReplace, desc)));

		corps = report.getCorps2();
		TextView textView4;
		for (int i = 0; i < corps.getForceCount(); i++) {
			force = corps.getForce(i);
			if (force.getType() == eForcesBranch.FOOTMAN) {
				textView4 = (TextView) mailItem
						.findViewById(R.id.tv_footmannums2);
				textView4.setText(Integer.toString(force.getNumber()));
			} else if (force.getType() == eForcesBranch.CAVALRY) {
				textView4 = (TextView) mailItem
						.findViewById(R.id.tv_cavalrynums2);
				textView4.setText(Integer.toString(force.getNumber()));
			} else if (force.getType() == eForcesBranch.ARCHER) {
				textView4 = (TextView) mailItem
						.findViewById(R.id.tv_arrowmannums2);
				textView4.setText(Integer.toString(force.getNumber()));
			} else if (force.getType() == eForcesBranch.TANK) {
				textView4 = (TextView) mailItem
						.findViewById(R.id.tv_chariotnums2);
				textView4.setText(Integer.toString(force.getNumber()));
			}
		}

		corps = report.getLost2();
		for (int i = 0; i < corps.getForceCount(); i++) {
			force = corps.getForce(i);
			if (force.getType() == eForcesBranch.FOOTMAN) {
				textView4 = (TextView) mailItem
						.findViewById(R.id.tv_footmandeads2);
				textView4.setText(Integer.toString(force.getNumber()));
			} else if (force.getType() == eForcesBranch.CAVALRY) {
				textView4 = (TextView) mailItem
						.findViewById(R.id.tv_cavalrydeads2);
				textView4.setText(Integer.toString(force.getNumber()));
			} else if (force.getType() == eForcesBranch.ARCHER) {
				textView4 = (TextView) mailItem
						.findViewById(R.id.tv_arrowmandeads2);
				textView4.setText(Integer.toString(force.getNumber()));
			} else if (force.getType() == eForcesBranch.TANK) {
				textView4 = (TextView) mailItem
						.findViewById(R.id.tv_chariotdeads2);
				textView4.setText(Integer.toString(force.getNumber()));
			}
		}

		corps = report.getResurrection2();
		for (int i = 0; i < corps.getForceCount(); i++) {
			force = corps.getForce(i);
			if (force.getType() == eForcesBranch.FOOTMAN) {
				textView4 = (TextView) mailItem
						.findViewById(R.id.tv_footmanrecover2);
				textView4.setText(Integer.toString(force.getNumber()));
			} else if (force.getType() == eForcesBranch.CAVALRY) {
				textView4 = (TextView) mailItem
						.findViewById(R.id.tv_cavalryrecover2);
				textView4.setText(Integer.toString(force.getNumber()));
			} else if (force.getType() == eForcesBranch.ARCHER) {
				textView4 = (TextView) mailItem
						.findViewById(R.id.tv_arrowmanrecover2);
				textView4.setText(Integer.toString(force.getNumber()));
			} else if (force.getType() == eForcesBranch.TANK) {
				textView4 = (TextView) mailItem
						.findViewById(R.id.tv_chariotrecover2);
				textView4.setText(Integer.toString(force.getNumber()));
			}
		}

		// battle array

		textView4 = (TextView) mailItem
				.findViewById(R.id.tv_battleArrayRestraint);
		// Restraint is checked only between two players whose formations are both effective. The
		// pairs form a cycle: FENGSHI over BAGUA, BAGUA over CHANGSHE, CHANGSHE over YULIN, YULIN
		// over ZHUIXING and ZHUIXING over FENGSHI. isAkeB is true when the attacker's formation
		// restrains the defender's and false in the reverse case; unrelated pairs hide the line.
		isKe = false;
		boolean isAkeB = false;
		if (isAttackNPC) {
			textView4.setVisibility(View.GONE);
		} else {
			if (isEffectArray(report.getBattleArray1().getNumber(), report
					.getTacLv1().getNumber())
					&& isEffectArray(report.getBattleArray2().getNumber(),
							report.getTacLv2().getNumber())) {
				if (report.getBattleArray1() == eBattleArray.BA_FENGSHI) {
					if (report.getBattleArray2() == eBattleArray.BA_BAGUA) {
						isKe = true;
						isAkeB = true;
					} else if (report.getBattleArray2() == eBattleArray.BA_ZHUIXING) {
						isKe = true;
						isAkeB = false;
					} else {
						textView4.setVisibility(View.GONE);
					}
				} else if (report.getBattleArray1() == eBattleArray.BA_BAGUA) {
					if (report.getBattleArray2() == eBattleArray.BA_CHANGSHE) {
						isKe = true;
						isAkeB = true;
					} else if (report.getBattleArray2() == eBattleArray.BA_FENGSHI) {
						isKe = true;
						isAkeB = false;
					} else {
						textView4.setVisibility(View.GONE);
					}
				} else if (report.getBattleArray1() == eBattleArray.BA_CHANGSHE) {
					if (report.getBattleArray2() == eBattleArray.BA_YULIN) {
						isKe = true;
						isAkeB = true;
					} else if (report.getBattleArray2() == eBattleArray.BA_BAGUA) {
						isKe = true;
						isAkeB = false;
					} else {
						textView4.setVisibility(View.GONE);
					}
				} else if (report.getBattleArray1() == eBattleArray.BA_YULIN) {
					if (report.getBattleArray2() == eBattleArray.BA_ZHUIXING) {
						isKe = true;
						isAkeB = true;
					} else if (report.getBattleArray2() == eBattleArray.BA_CHANGSHE) {
						isKe = true;
						isAkeB = false;
					} else {
						textView4.setVisibility(View.GONE);
					}
				} else if (report.getBattleArray1() == eBattleArray.BA_ZHUIXING) {
					if (report.getBattleArray2() == eBattleArray.BA_FENGSHI) {
						isKe = true;
						isAkeB = true;
					} else if (report.getBattleArray2() == eBattleArray.BA_YULIN) {
						isKe = true;
						isAkeB = false;
					} else {
						textView4.setVisibility(View.GONE);
					}
				}
			} else {
				textView4.setVisibility(View.GONE);
			}
		}

		// Template 10 gets the restraining formation at %1$b, the restrained one at %2$b and the
		// owner of the restrained formation at %3$b, which is why the arguments swap with isAkeB.
		if (isKe) {
			desc = gameText.get("battleReportDesc10");
			if (isAkeB) {
				replace = GameTypeName.getZhenfaName(report.getBattleArray1()
						.getNumber())
						+ "("
						+ GameTypeName.getArrayLevelDesc(report.getTacLv1()
								.getNumber()) + ")";
				replace = mColorAttack.replace(mReplace, replace);
				desc = desc.replace("%1$b", replace);
				replace = GameTypeName.getZhenfaName(report.getBattleArray2()
						.getNumber())
						+ "("
						+ GameTypeName.getArrayLevelDesc(report.getTacLv2()
								.getNumber()) + ")";
				replace = mColorDenfence.replace(mReplace, replace);
				desc = desc.replace("%2$b", replace);
				replace = report.getVictimName();
				replace = mColorDenfence.replace(mReplace, replace);
				desc = desc.replace("%3$b", replace);
			} else {
				replace = GameTypeName.getZhenfaName(report.getBattleArray2()
						.getNumber())
						+ "("
						+ GameTypeName.getArrayLevelDesc(report.getTacLv2()
								.getNumber()) + ")";
				replace = mColorDenfence.replace(mReplace, replace);
				desc = desc.replace("%1$b", replace);
				replace = GameTypeName.getZhenfaName(report.getBattleArray1()
						.getNumber())
						+ "("
						+ GameTypeName.getArrayLevelDesc(report.getTacLv1()
								.getNumber()) + ")";
				replace = mColorAttack.replace(mReplace, replace);
				desc = desc.replace("%2$b", replace);
				replace = report.getAggressorName();
				replace = mColorAttack.replace(mReplace, replace);
				desc = desc.replace("%3$b", replace);
			}

			textView4.setText(Html.fromHtml(desc));

		}

		TextView textView5 = (TextView) mailItem
				.findViewById(R.id.tv_attackerWinOrFail);
		desc = report.getAggressorName();
		desc = mColorAttack.replace(mReplace, desc);
		// Win or fail is stated only for the attacker, by checking whether the aggressor id equals
		// the winner id.
		if (report.getAggressor() == report.getWinner()) {
			desc += getString(R.string.win);
		} else {
			desc += getString(R.string.fail);
		}
		textView5.setText(Html.fromHtml(desc));

		TextView textView6 = (TextView) mailItem
				.findViewById(R.id.tv_attackerIsOccupy);
		if (report.getIsChangeHands()) {
			desc = gameText.get("battleReportDesc4");
		} else {
			desc = gameText.get("battleReportDesc5");
		}
		replace = report.getAggressorName();
		replace = mColorAttack.replace(mReplace, replace);
		desc = desc.replace("%1$b", replace);

		textView6.setText(Html.fromHtml(desc));

		TextView textView7 = (TextView) mailItem
				.findViewById(R.id.tv_attackerReputation);
		desc = report.getAggressorName();
		desc = mColorAttack.replace(mReplace, desc);
		if (report.getAggressor() == report.getWinner()) {
			desc += getString(R.string.obtain);
		} else {
			desc += getString(R.string.loss);
		}
		desc += getString(R.string.reputation);

		// The value is shown as an absolute number because the obtain or loss word already gives
		// the direction. For example, -15 for a losing attacker reads as loss, reputation, 15.
		replace = Integer.toString(Math.abs(report.getReputation1()));

		desc = desc + ' ' + replace;
		textView7.setText(Html.fromHtml(desc));

		textView7 = (TextView) mailItem
				.findViewById(R.id.tv_DefenderReputation);
		// Non-player defenders have no reputation line.
		if (isAttackNPC) {
			textView7.setVisibility(View.GONE);
		} else {
			desc = report.getVictimName();
			desc = mColorDenfence.replace(mReplace, desc);
			if (report.getAggressor() == report.getWinner()) {
				desc += getString(R.string.loss);
			} else {
				desc += getString(R.string.obtain);
			}
			desc += getString(R.string.reputation);

			replace = Integer.toString(Math.abs(report.getReputation2()));

			desc = desc + ' ' + replace;
			textView7.setText(Html.fromHtml(desc));
		}

		layout.addView(mailItem);
	}

	/**
	 * Fills the detailed player battle layout from the viewer's side. isAggressor decides the
	 * colors: green for the viewer's side and red for the other. Location texts are GmTextViews
	 * whose intent carries coordinates for the favorite dialog, and the sections follow the layout
	 * from the place down to plunder and treasure.
	 */
	protected void initBattleReport(LinearLayout layout,
			GmMail.MailOnePackage onePackage) {

		LayoutInflater layoutIn = getLayoutInflater();

		View mailItem = layoutIn.inflate(R.layout.mail_battlereport, null);
		com.evnomex.model.Player.GmPlayer player = GmCenter.instance()
				.getPlayer();
		Report report = onePackage.mInformation.getReport();
		boolean isWinner = false;
		boolean isAggressor = false;

		// The forwarder's id also counts, so a forwarded report is colored and described from the
		// forwarder's side.
		if (report.getWinner() == player.mPlayerId
				|| onePackage.mInformation.getForwarderId() == report
						.getWinner()) {
			isWinner = true;
		}

		if (report.getAggressor() == player.mPlayerId
				|| onePackage.mInformation.getForwarderId() == report
						.getAggressor()) {
			isAggressor = true;
		}

		boolean isAttackNPC;
		if (report.getVictim() > 0 && report.hasVictimName()) {
			isAttackNPC = false;
		} else {
			isAttackNPC = true;
		}

		// the place of the happen
		GameText gameText = ConfigRes.instance().getGameText(false);
		AttackTextClick l = new AttackTextClick();
		GmTextView gmTextView = (GmTextView) mailItem
				.findViewById(R.id.tv_battlefieldDesc);
		Intent intent = gmTextView.getGmIntent();
		String desc = gameText.get("battleReportDesc1");

		String replace = Integer.toString(report.getBattlefieldDistance());
		// The battlefield distance and place belong to the defender, so they take the enemy color
		// when the viewer is the attacker and the own color otherwise.
		if (isAggressor) {
			replace = mColorEnemy.replace(mReplace, replace);
		} else {
			replace = mColorOwn.replace(mReplace, replace);
		}
		desc = desc.replace("%2$b", replace);

		ProtoPlayer.Position pos = report.getEngageLocation();
		// Cities and towns are named by the second city name, and any other tile by its wild-tile
		// name. The same name goes into addDesc so the favorite dialog can prefill it.
		if (report.getDestType() == eTileType.BASE_CITY
				|| report.getDestType() == eTileType.TOWN) {
			replace = report.getCity2Name();
			intent.putExtra("addDesc", report.getCity2Name());
		} else {
			replace = GameTypeName.getWildName(report.getDestType().getNumber());
			intent.putExtra("addDesc",
					GameTypeName.getWildName(report.getDestType().getNumber()));
		}
		replace += "(" + pos.getX() + "," + pos.getY() + ")";

		// Underlined to mark it as tappable. AttackTextClick reads addX, addY and addDesc back
		// from this view's intent.
		replace = "<u>" + replace + "</u>";

		if (isAggressor) {
			replace = mColorEnemy.replace(mReplace, replace);
		} else {
			replace = mColorOwn.replace(mReplace, replace);
		}

		desc = desc.replace("%1$b", replace);
		gmTextView.setText(Html.fromHtml(desc));

		intent.putExtra("addX", pos.getX());
		intent.putExtra("addY", pos.getY());

		gmTextView.setOnClickListener(l);

		GmTextView gmTextView1;
		// the attacker
		gmTextView1 = (GmTextView) mailItem.findViewById(R.id.tv_attacker);

		// The attacker link points at the attacker's own city position, not at the battlefield.
		pos = report.getCity1Pos();
		desc = report.getAggressorName() + getString(R.string.of)
				+ report.getCity1Name() + "(" + pos.getX() + "," + pos.getY()
				+ ")";
		if (isAggressor) {
			desc = mColorOwn.replace(mReplace, desc);
		} else {
			desc = mColorEnemy.replace(mReplace, desc);
		}

		gmTextView1.setText(Html.fromHtml("<u>" + desc + "</u>"));
		intent = gmTextView1.getGmIntent();
		intent.putExtra("addX", pos.getX());
		intent.putExtra("addY", pos.getY());
		intent.putExtra("addDesc", report.getCity1Name());
		gmTextView1.setOnClickListener(l);

		TextView textView1;
		textView1 = (TextView) mailItem.findViewById(R.id.tv_attackerZhenfa);
		if (!isEffectArray(report.getBattleArray1().getNumber(), report
				.getTacLv1().getNumber())) {
			desc = getString(R.string.nothing);
		} else {
			desc = GameTypeName.getZhenfaName(report.getBattleArray1()
					.getNumber());
			desc += "("
					+ GameTypeName.getArrayLevelDesc(report.getTacLv1()
							.getNumber()) + ")";
		}
		if (isAggressor) {
			desc = mColorOwn.replace(mReplace, desc);
		} else {
			desc = mColorEnemy.replace(mReplace, desc);
		}
		textView1.setText(Html.fromHtml(desc));

		Corps corps = report.getCorps1();
		ForcesBranch forces;
		for (int i = 0; i < corps.getForceCount(); i++) {
			forces = corps.getForce(i);
			if (forces.getType() == eForcesBranch.FOOTMAN) {
				textView1 = (TextView) mailItem
						.findViewById(R.id.tv_footmannums1);
				textView1.setText(Integer.toString(forces.getNumber()));

			} else if (forces.getType() == eForcesBranch.CAVALRY) {
				textView1 = (TextView) mailItem
						.findViewById(R.id.tv_cavalrynums1);
				textView1.setText(Integer.toString(forces.getNumber()));
			} else if (forces.getType() == eForcesBranch.ARCHER) {
				textView1 = (TextView) mailItem
						.findViewById(R.id.tv_arrowmannums1);
				textView1.setText(Integer.toString(forces.getNumber()));
			} else if (forces.getType() == eForcesBranch.TANK) {
				textView1 = (TextView) mailItem
						.findViewById(R.id.tv_chariotnums1);
				textView1.setText(Integer.toString(forces.getNumber()));
			}
		}
		corps = report.getLost1();
		for (int i = 0; i < corps.getForceCount(); i++) {
			forces = corps.getForce(i);
			if (forces.getType() == eForcesBranch.FOOTMAN) {
				textView1 = (TextView) mailItem
						.findViewById(R.id.tv_footmandeads1);
				textView1.setText(Integer.toString(forces.getNumber()));
			} else if (forces.getType() == eForcesBranch.CAVALRY) {
				textView1 = (TextView) mailItem
						.findViewById(R.id.tv_cavalrydeads1);
				textView1.setText(Integer.toString(forces.getNumber()));
			} else if (forces.getType() == eForcesBranch.ARCHER) {
				textView1 = (TextView) mailItem
						.findViewById(R.id.tv_arrowmandeads1);
				textView1.setText(Integer.toString(forces.getNumber()));
			} else if (forces.getType() == eForcesBranch.TANK) {
				textView1 = (TextView) mailItem
						.findViewById(R.id.tv_chariotdeads1);
				textView1.setText(Integer.toString(forces.getNumber()));
			}
		}
		corps = report.getResurrection1();
		for (int i = 0; i < corps.getForceCount(); i++) {
			forces = corps.getForce(i);
			if (forces.getType() == eForcesBranch.FOOTMAN) {
				textView1 = (TextView) mailItem
						.findViewById(R.id.tv_footmanrecover1);
				textView1.setText(Integer.toString(forces.getNumber()));
			} else if (forces.getType() == eForcesBranch.CAVALRY) {
				textView1 = (TextView) mailItem
						.findViewById(R.id.tv_cavalryrecover1);
				textView1.setText(Integer.toString(forces.getNumber()));
			} else if (forces.getType() == eForcesBranch.ARCHER) {
				textView1 = (TextView) mailItem
						.findViewById(R.id.tv_arrowmanrecover1);
				textView1.setText(Integer.toString(forces.getNumber()));
			} else if (forces.getType() == eForcesBranch.TANK) {
				textView1 = (TextView) mailItem
						.findViewById(R.id.tv_chariotrecover1);
				textView1.setText(Integer.toString(forces.getNumber()));
			}
		}

		gmTextView1 = (GmTextView) mailItem.findViewById(R.id.tv_defenser);

		pos = report.getEngageLocation();
		intent = gmTextView1.getGmIntent();
		if (report.getDestType() == eTileType.BASE_CITY
				|| report.getDestType() == eTileType.TOWN) {
			desc = report.getCity2Name() + "(" + pos.getX() + "," + pos.getY()
					+ ")";
			intent.putExtra("addDesc", report.getCity2Name());
		} else {
			desc = GameTypeName.getWildName(report.getDestType().getNumber())
					+ "(" + pos.getX() + "," + pos.getY() + ")";
			intent.putExtra("addDesc",
					GameTypeName.getWildName(report.getDestType().getNumber()));
		}

		// A player defender's name is put before the place with the of label, for example Name,
		// of, City(3,4).
		if (!isAttackNPC) {
			desc = report.getVictimName() + getString(R.string.of) + desc;
		}

		if (isAggressor) {
			desc = mColorEnemy.replace(mReplace, desc);
		} else {
			desc = mColorOwn.replace(mReplace, desc);
		}

		intent.putExtra("addX", pos.getX());
		intent.putExtra("addY", pos.getY());
		gmTextView1.setText(Html.fromHtml("<u>" + desc + "</u>"));
		gmTextView1.setOnClickListener(l);

		textView1 = (TextView) mailItem.findViewById(R.id.tv_defenserZhenfa);
		if (!isEffectArray(report.getBattleArray2().getNumber(), report
				.getTacLv2().getNumber())) {
			desc = getString(R.string.nothing);
		} else {
			desc = GameTypeName.getZhenfaName(report.getBattleArray2()
					.getNumber());
			desc += "("
					+ GameTypeName.getArrayLevelDesc(report.getTacLv2()
							.getNumber()) + ")";
		}
		if (isAggressor) {
			desc = mColorEnemy.replace(mReplace, desc);
		} else {
			desc = mColorOwn.replace(mReplace, desc);
		}
		textView1.setText(Html.fromHtml(desc));

		corps = report.getCorps2();
		for (int i = 0; i < corps.getForceCount(); i++) {
			forces = corps.getForce(i);
			if (forces.getType() == eForcesBranch.FOOTMAN) {
				textView1 = (TextView) mailItem
						.findViewById(R.id.tv_footmannums2);
				textView1.setText(Integer.toString(forces.getNumber()));

			} else if (forces.getType() == eForcesBranch.CAVALRY) {
				textView1 = (TextView) mailItem
						.findViewById(R.id.tv_cavalrynums2);
				textView1.setText(Integer.toString(forces.getNumber()));
			} else if (forces.getType() == eForcesBranch.ARCHER) {
				textView1 = (TextView) mailItem
						.findViewById(R.id.tv_arrowmannums2);
				textView1.setText(Integer.toString(forces.getNumber()));
			} else if (forces.getType() == eForcesBranch.TANK) {
				textView1 = (TextView) mailItem
						.findViewById(R.id.tv_chariotnums2);
				textView1.setText(Integer.toString(forces.getNumber()));
			}
		}
		corps = report.getLost2();
		for (int i = 0; i < corps.getForceCount(); i++) {
			forces = corps.getForce(i);
			if (forces.getType() == eForcesBranch.FOOTMAN) {
				textView1 = (TextView) mailItem
						.findViewById(R.id.tv_footmandeads2);
				textView1.setText(Integer.toString(forces.getNumber()));
			} else if (forces.getType() == eForcesBranch.CAVALRY) {
				textView1 = (TextView) mailItem
						.findViewById(R.id.tv_cavalrydeads2);
				textView1.setText(Integer.toString(forces.getNumber()));
			} else if (forces.getType() == eForcesBranch.ARCHER) {
				textView1 = (TextView) mailItem
						.findViewById(R.id.tv_arrowmandeads2);
				textView1.setText(Integer.toString(forces.getNumber()));
			} else if (forces.getType() == eForcesBranch.TANK) {
				textView1 = (TextView) mailItem
						.findViewById(R.id.tv_chariotdeads2);
				textView1.setText(Integer.toString(forces.getNumber()));
			}
		}
		corps = report.getResurrection2();
		for (int i = 0; i < corps.getForceCount(); i++) {
			forces = corps.getForce(i);
			if (forces.getType() == eForcesBranch.FOOTMAN) {
				textView1 = (TextView) mailItem
						.findViewById(R.id.tv_footmanrecover2);
				textView1.setText(Integer.toString(forces.getNumber()));
			} else if (forces.getType() == eForcesBranch.CAVALRY) {
				textView1 = (TextView) mailItem
						.findViewById(R.id.tv_cavalryrecover2);
				textView1.setText(Integer.toString(forces.getNumber()));
			} else if (forces.getType() == eForcesBranch.ARCHER) {
				textView1 = (TextView) mailItem
						.findViewById(R.id.tv_arrowmanrecover2);
				textView1.setText(Integer.toString(forces.getNumber()));
			} else if (forces.getType() == eForcesBranch.TANK) {
				textView1 = (TextView) mailItem
						.findViewById(R.id.tv_chariotrecover2);
				textView1.setText(Integer.toString(forces.getNumber()));
			}
		}

		// Defensive traps and towers are merged per level from two lists: counts from corps2 and
		// destroyed numbers from lost2. A level 2 pitfall with 5 in corps2 and 3 in lost2 gives
		// one row with level 2, count 5 and destroyed 3.
		DestroyBuildInfo destroyBuildInfo = new DestroyBuildInfo();

		Corps cPitfullNum = report.getCorps2();

		for (int i = 0; i < cPitfullNum.getForceCount(); i++) {
			forces = cPitfullNum.getForce(i);
			if (forces.getType() == eForcesBranch.FB_PITFALL) {
				DestroyBuild temp = new DestroyBuild(forces.getLevel(),
						forces.getNumber(), 0);
				destroyBuildInfo.addTrap(temp);
			} else if (forces.getType() == eForcesBranch.FB_TOWER) {
				DestroyBuild temp = new DestroyBuild(forces.getLevel(),
						forces.getNumber(), 0);
				destroyBuildInfo.addTower(temp);
			}
		}

		cPitfullNum = report.getLost2();
		for (int i = 0; i < cPitfullNum.getForceCount(); i++) {
			forces = cPitfullNum.getForce(i);
			if (forces.getType() == eForcesBranch.FB_PITFALL) {
				DestroyBuild temp = new DestroyBuild(forces.getLevel(), 0,
						forces.getNumber());
				destroyBuildInfo.addTrap(temp);
			} else if (forces.getType() == eForcesBranch.FB_TOWER) {
				DestroyBuild temp = new DestroyBuild(forces.getLevel(), 0,
						forces.getNumber());
				destroyBuildInfo.addTower(temp);
			}
		}

		DestroyBuild destroyBuild;
		LinearLayout denfence = (LinearLayout) mailItem
				.findViewById(R.id.ll_defenselinearout);
		// Adds one row per merged entry, traps first and towers after. An index below the trap
		// count picks a trap; otherwise the index minus the trap count picks a tower. The
		// recovered column is always 0.
		for (int i = 0; i < destroyBuildInfo.mDestroyTraps.size()
				+ destroyBuildInfo.mDestroyTowers.size(); i++) {
			if (i < destroyBuildInfo.mDestroyTraps.size()) {
				destroyBuild = destroyBuildInfo.mDestroyTraps.get(i);
			} else {
				destroyBuild = destroyBuildInfo.mDestroyTowers.get(i
						- destroyBuildInfo.mDestroyTraps.size());
			}

			View addView = layoutIn
					.inflate(R.layout.battle_add_denfence, null);
			TextView detail = (TextView) addView.findViewById(R.id.tv_name);
			if (i < destroyBuildInfo.mDestroyTraps.size()) {
				desc = getString(R.string.wordLevel)
						+ getString(R.string.trapname);
			} else {
				desc = getString(R.string.wordLevel)
						+ getString(R.string.towername);
			}
			desc = destroyBuild.getLevel() + desc;
			detail.setText(desc);
			TextView detail1 = (TextView) addView.findViewById(R.id.tv_num);
			detail1.setText(Integer.toString(destroyBuild.getNum()));
			TextView detail2 = (TextView) addView
					.findViewById(R.id.tv_deadnum);
			detail2.setText(Integer.toString(destroyBuild.getDestroyNum()));
			TextView detail3 = (TextView) addView
					.findViewById(R.id.tv_recovernum);
			detail3.setText(Integer.toString(0));
			denfence.addView(addView);
		}

		// lurk march
		TextView textView5 = (TextView) mailItem.findViewById(R.id.tv_lurkMarch);
		// The hidden-march line appears only in player battles whose report has the lurk-march
		// flag set.
		if (isAttackNPC) {
			textView5.setVisibility(View.GONE);
		} else {
			if (report.getIsUseLurkMarch()) {
				desc = gameText.get("battleReportDesc2");
				replace = report.getAggressorName();
				if (isAggressor) {
					replace = mColorOwn.replace(mReplace, replace);
				} else {
					replace = mColorEnemy.replace(mReplace, replace);
				}
				desc = desc.replace("%1$b", replace);
				replace = report.getVictimName();

				if (isAggressor) {
					replace = mColorEnemy.replace(mReplace, replace);
				} else {
					replace = mColorOwn.replace(mReplace, replace);
				}
				desc = desc.replace("%2$b", replace);

				textView5.setText(Html.fromHtml(desc));
			} else {
				textView5.setVisibility(View.GONE);
			}

		}

		// Uses the same restraint cycle as initUnionBattleReport, but colored by the viewer's side
		// instead of by role.
		textView5 = (TextView) mailItem.findViewById(R.id.tv_battleArrayRestraint);
		boolean isKe = false;
		boolean isAkeB = false;
		if (isAttackNPC) {
			textView5.setVisibility(View.GONE);
		} else {
			if (isEffectArray(report.getBattleArray1().getNumber(), report
					.getTacLv1().getNumber())
					&& isEffectArray(report.getBattleArray2().getNumber(),
							report.getTacLv2().getNumber())) {
				if (report.getBattleArray1() == eBattleArray.BA_FENGSHI) {
					if (report.getBattleArray2() == eBattleArray.BA_BAGUA) {
						isKe = true;
						isAkeB = true;
					} else if (report.getBattleArray2() == eBattleArray.BA_ZHUIXING) {
						isKe = true;
						isAkeB = false;
					} else {
						textView5.setVisibility(View.GONE);
					}
				} else if (report.getBattleArray1() == eBattleArray.BA_BAGUA) {
					if (report.getBattleArray2() == eBattleArray.BA_CHANGSHE) {
						isKe = true;
						isAkeB = true;
					} else if (report.getBattleArray2() == eBattleArray.BA_FENGSHI) {
						isKe = true;
						isAkeB = false;
					} else {
						textView5.setVisibility(View.GONE);
					}
				} else if (report.getBattleArray1() == eBattleArray.BA_CHANGSHE) {
					if (report.getBattleArray2() == eBattleArray.BA_YULIN) {
						isKe = true;
						isAkeB = true;
					} else if (report.getBattleArray2() == eBattleArray.BA_BAGUA) {
						isKe = true;
						isAkeB = false;
					} else {
						textView5.setVisibility(View.GONE);
					}
				} else if (report.getBattleArray1() == eBattleArray.BA_YULIN) {
					if (report.getBattleArray2() == eBattleArray.BA_ZHUIXING) {
						isKe = true;
						isAkeB = true;
					} else if (report.getBattleArray2() == eBattleArray.BA_CHANGSHE) {
						isKe = true;
						isAkeB = false;
					} else {
						textView5.setVisibility(View.GONE);
					}
				} else if (report.getBattleArray1() == eBattleArray.BA_ZHUIXING) {
					if (report.getBattleArray2() == eBattleArray.BA_FENGSHI) {
						isKe = true;
						isAkeB = true;
					} else if (report.getBattleArray2() == eBattleArray.BA_YULIN) {
						isKe = true;
						isAkeB = false;
					} else {
						textView5.setVisibility(View.GONE);
					}
				}
			} else {
				textView5.setVisibility(View.GONE);
			}
		}

		if (isKe) {
			desc = gameText.get("battleReportDesc10");
			if (isAkeB) {
				replace = GameTypeName.getZhenfaName(report.getBattleArray1()
						.getNumber())
						+ "("
						+ GameTypeName.getArrayLevelDesc(report.getTacLv1()
								.getNumber()) + ")";
				if (isAggressor) {
					replace = mColorOwn.replace(mReplace, replace);
				} else {
					replace = mColorEnemy.replace(mReplace, replace);
				}
				desc = (desc.replace("%1$b", replace));
				replace = GameTypeName.getZhenfaName(report.getBattleArray2()
						.getNumber())
						+ "("
						+ GameTypeName.getArrayLevelDesc(report.getTacLv2()
								.getNumber()) + ")";
				if (isAggressor) {
					replace = mColorEnemy.replace(mReplace, replace);
				} else {
					replace = mColorOwn.replace(mReplace, replace);
				}
				desc = (desc.replace("%2$b", replace));
				replace = report.getVictimName();
				if (isAggressor) {
					replace = mColorEnemy.replace(mReplace, replace);
				} else {
					replace = mColorOwn.replace(mReplace, replace);
				}
				desc = (desc.replace("%3$b", replace));
			} else {
				replace = GameTypeName.getZhenfaName(report.getBattleArray2()
						.getNumber())
						+ "("
						+ GameTypeName.getArrayLevelDesc(report.getTacLv2()
								.getNumber()) + ")";
				if (isAggressor) {
					replace = mColorEnemy.replace(mReplace, replace);
				} else {
					replace = mColorOwn.replace(mReplace, replace);
				}
				desc = (desc.replace("%1$b", replace));
				replace = GameTypeName.getZhenfaName(report.getBattleArray1()
						.getNumber())
						+ "("
						+ GameTypeName.getArrayLevelDesc(report.getTacLv1()
								.getNumber()) + ")";
				if (isAggressor) {
					replace = mColorOwn.replace(mReplace, replace);
				} else {
					replace = mColorEnemy.replace(mReplace, replace);
				}
				desc = (desc.replace("%2$b", replace));
				replace = report.getAggressorName();
				if (isAggressor) {
					replace = mColorOwn.replace(mReplace, replace);
				} else {
					replace = mColorEnemy.replace(mReplace, replace);
				}
				desc = (desc.replace("%3$b", replace));
			}

			textView5.setText(Html.fromHtml(desc));

		}

		// Crit
		textView5 = (TextView) mailItem.findViewById(R.id.tv_Crit);
		int offensiveCritNum = 0;
		int defensiveCritNum = 0;
		// Counts critical-strike steps in the battle course for each side. Any side other than
		// BS_OFFENSIVE counts as defensive.
		for (int i = 0; i < report.getBattleCourseCount(); i++) {
			if (report.getBattleCourse(i).getOp() == ProtoBasis.eMilitaryOperation.MO_CRITICAL_STRIKE) {
				if (report.getBattleCourse(i).getOffensive() == eBattleSide.BS_OFFENSIVE) {
					offensiveCritNum++;
				} else {
					defensiveCritNum++;
				}
			}
		}

		// Against a non-player only the attacker's critical hits are shown, always in the own
		// color. With two players, for example 2 offensive and 1 defensive, the text is desc8, a
		// comma, desc9 for the aggressor with 2, a comma, desc9 for the victim with 1, then a full
		// stop.
		if (isAttackNPC) {
			// in field
			if (offensiveCritNum <= 0) {
				textView5.setVisibility(View.GONE);
			} else {
				desc = gameText.get("battleReportDesc9");
				replace = report.getAggressorName();
				replace = mColorOwn.replace(mReplace, replace);
				desc = desc.replace("%1$b", replace);
				replace = Integer.toString(offensiveCritNum);
				replace = mColorOwn.replace(mReplace, replace);
				desc = desc.replace("%2$b", replace);
				desc = gameText.get("battleReportDesc8") + "，" + desc + "。";

			}
		} else {
			if (offensiveCritNum <= 0 && defensiveCritNum <= 0) {
				textView5.setVisibility(View.GONE);
			} else {
				String descTmp = gameText.get("battleReportDesc8");

				if (offensiveCritNum > 0) {
					desc = gameText.get("battleReportDesc9");
					replace = report.getAggressorName();
					if (isAggressor) {
						replace = mColorOwn.replace(mReplace, replace);
					} else {
						replace = mColorEnemy.replace(mReplace, replace);
					}
					desc = desc.replace("%1$b", replace);

					replace = Integer.toString(offensiveCritNum);
					if (isAggressor) {
						replace = mColorOwn.replace(mReplace, replace);
					} else {
						replace = mColorEnemy.replace(mReplace, replace);
					}
					desc = desc.replace("%2$b", replace);

					descTmp += "，" + desc;
				}

				if (defensiveCritNum > 0) {
					desc = gameText.get("battleReportDesc9");
					replace = report.getVictimName();
					if (isAggressor) {
						replace = mColorEnemy.replace(mReplace, replace);
					} else {
						replace = mColorOwn.replace(mReplace, replace);
					}
					desc = desc.replace("%1$b", replace);

					replace = Integer.toString(defensiveCritNum);
					if (isAggressor) {
						replace = mColorEnemy.replace(mReplace, replace);
					} else {
						replace = mColorOwn.replace(mReplace, replace);
					}
					desc = desc.replace("%2$b", replace);

					descTmp += "，" + desc + "。";
				} else {
					descTmp += "。";
				}
				desc = descTmp;

			}
		}
		textView5.setText(Html.fromHtml(desc));

		textView5 = (TextView) mailItem
				.findViewById(R.id.tv_attackerWinOrFail);
		if (report.getAggressor() == report.getWinner()) {
			desc = report.getAggressorName();
			if (isAggressor) {
				desc = mColorOwn.replace(mReplace, desc);
			} else {
				desc = mColorEnemy.replace(mReplace, desc);
			}
			desc += getString(R.string.win);
		} else {
			desc = report.getAggressorName();
			if (isAggressor) {
				desc = mColorOwn.replace(mReplace, desc);
			} else {
				desc = mColorEnemy.replace(mReplace, desc);
			}
			desc += getString(R.string.fail);
		}
		textView5.setText(Html.fromHtml(desc));

		// defence moral
		textView5 = (TextView) mailItem.findViewById(R.id.tv_defenderLoyalty);

		pos = report.getEngageLocation();

		// Loyalty is shown only for town, mountain fort and base city destinations. Cities and
		// towns are named by the second city name and the fort by its wild-tile name.
		if (report.getDestType() == eTileType.TOWN
				|| report.getDestType() == eTileType.MOUNTAIN_FORT
				|| report.getDestType() == eTileType.BASE_CITY) {
			desc = gameText.get("battleReportDesc3");

			if (report.getDestType() == eTileType.BASE_CITY
					|| report.getDestType() == eTileType.TOWN) {
				replace = report.getCity2Name() + "(" + pos.getX() + ","
						+ pos.getY() + ")";
			} else {
				replace = GameTypeName.getWildName(report.getDestType()
						.getNumber())
						+ "(" + pos.getX() + "," + pos.getY() + ")";
			}

			if (isAggressor) {
				replace = mColorEnemy.replace(mReplace, replace);
			} else {
				replace = mColorOwn.replace(mReplace, replace);
			}
			desc = desc.replace("%1$b", replace);

			replace = Integer.toString(report.getDestLoyalty());
			if (isAggressor) {
				replace = mColorEnemy.replace(mReplace, replace);
			} else {
				replace = mColorOwn.replace(mReplace, replace);
			}

			desc = (desc.replace("%2$b", replace));

			textView5.setText(Html.fromHtml(desc));
		} else {
			textView5.setVisibility(View.GONE);
		}

		// occupy or not occupy
		textView5 = (TextView) mailItem.findViewById(R.id.tv_attackerIsOccupy);
		if (report.getIsChangeHands()) {
			desc = gameText.get("battleReportDesc4");
		} else {
			desc = gameText.get("battleReportDesc5");
		}

		replace = report.getAggressorName();
		if (isAggressor) {
			replace = mColorOwn.replace(mReplace, replace);
		} else {
			replace = mColorEnemy.replace(mReplace, replace);
		}
		desc = desc.replace("%1$b", replace);

		textView5.setText(Html.fromHtml(desc));

		// Key
		textView5 = (TextView) mailItem.findViewById(R.id.tv_attackerPlunderRes);
		// The key line appears only when the report says a skeleton key was used, with its level
		// shown as (LvN) after the skill label.
		if (report.getIsUseSkeletonKey()) {
			desc = gameText.get("battleReportDesc6");

			replace = report.getAggressorName();
			if (isAggressor) {
				replace = mColorOwn.replace(mReplace, replace);
			} else {
				replace = mColorEnemy.replace(mReplace, replace);
			}

			desc = desc.replace("%1$b", replace);

			replace = " " + getString(R.string.skillOpenstore) + "(Lv"
					+ Integer.toString(report.getSkeletonKeyLevel()) + ")";
			if (isAggressor) {
				replace = mColorOwn.replace(mReplace, replace);
			} else {
				replace = mColorEnemy.replace(mReplace, replace);
			}

			desc = desc.replace("%2$b", replace);

			textView5.setText(Html.fromHtml(desc));
		} else {
			textView5.setVisibility(View.GONE);
		}

		// Persuation
		textView5 = (TextView) mailItem.findViewById(R.id.tv_winnerPersuation);
		// Persuasion is shown only when the winner used it and at least one capitulated force has
		// a positive count. The winner is named from the aggressor or the victim by comparing the
		// aggressor id with the winner id, and getCorpsDesc lists the captured troops.
		if (report.getIsWinnerUsePersuasion()
				&& isPersuasionCorps(report.getCapitulant())) {
			desc = gameText.get("battleReportDesc7");

			if (report.getAggressor() == report.getWinner()) {
				replace = report.getAggressorName();
			} else {
				replace = report.getVictimName();
			}

			if (isWinner) {
				replace = mColorOwn.replace(mReplace, replace);
			} else {
				replace = mColorEnemy.replace(mReplace, replace);
			}

			desc = desc.replace("%1$b", replace);

			replace = " " + getString(R.string.skillCapitulate) + "(Lv"
					+ Integer.toString(report.getWinnerPersuasionLevel()) + ")";
			if (isWinner) {
				replace = mColorOwn.replace(mReplace, replace);
			} else {
				replace = mColorEnemy.replace(mReplace, replace);
			}

			desc = desc.replace("%2$b", replace);

			replace = getCorpsDesc(report.getCapitulant());

			desc = desc.replace("%3$b", replace);

			textView5.setText(Html.fromHtml(desc));
		} else {
			textView5.setVisibility(View.GONE);
		}

		TextView textView6 = (TextView) mailItem.findViewById(R.id.tv_getOrLose);
		if (isWinner) {
			desc = getString(R.string.obtain);
		} else {
			desc = getString(R.string.loss);
		}
		textView6.setText(desc);

		// prestige
		textView6 = (TextView) mailItem.findViewById(R.id.tv_prestigedesc);
		// Prestige comes from reputation1 for the attacker's side and reputation2 for the
		// defender's, as an absolute value placed next to the obtain or loss word.
		if (isAggressor) {
			desc = getString(R.string.prestigeValue)
					+ Integer.toString(Math.abs(report.getReputation1()));
		} else {
			desc = getString(R.string.prestigeValue)
					+ Integer.toString(Math.abs(report.getReputation2()));
		}
		textView6.setText(desc);

		// plunder
		Trophy trophy = report.getTrophy();
		// Plundered resources fill fixed views by resource type, and types without a view are
		// ignored.
		for (int i = 0; i < trophy.getResCount(); i++) {
			ResAmount res = trophy.getRes(i);
			int resNums = res.getAmount();
			if (res.getType() == ProtoBasis.eResType.COPPER) {
				textView6 = (TextView) mailItem
						.findViewById(R.id.tv_coppernums);
				textView6.setText(Integer.toString(resNums));
			} else if (res.getType() == ProtoBasis.eResType.FOOD) {
				textView6 = (TextView) mailItem.findViewById(R.id.tv_grainnums);
				textView6.setText(Integer.toString(resNums));
			} else if (res.getType() == ProtoBasis.eResType.IRON) {
				textView6 = (TextView) mailItem.findViewById(R.id.tv_ironnums);
				textView6.setText(Integer.toString(resNums));
			} else if (res.getType() == ProtoBasis.eResType.POPULATION) {
				textView6 = (TextView) mailItem.findViewById(R.id.tv_personnums);
				textView6.setText(Integer.toString(resNums));
			} else if (res.getType() == ProtoBasis.eResType.STONE) {
				textView6 = (TextView) mailItem.findViewById(R.id.tv_stonenums);
				textView6.setText(Integer.toString(resNums));
			} else if (res.getType() == ProtoBasis.eResType.WOOD) {
				textView6 = (TextView) mailItem.findViewById(R.id.tv_woodnums);
				textView6.setText(Integer.toString(resNums));
			}
		}

		// get treasure
		if (isAggressor && isWinner) {
			// Treasure rows are added only when the viewer's side attacked and won. Each config id
			// gives one row with a fixed x1, and ids without a config entry add nothing.
			LinearLayout ll_getTreasure = (LinearLayout) mailItem
					.findViewById(R.id.ll_getTreasure);
			for (int i = 0; i < trophy.getCfgNoCount(); i++) {
				View getTreasure = layoutIn.inflate(
						R.layout.mail_gettreasure_item, null);
				int configId = trophy.getCfgNo(i);
				ItemsAttribute itemAttribute = ConfigRes.instance()
						.getItemsAttribute(false);
				ItemInfos itemInfos = itemAttribute
						.getItemInfosById(configId);
				if (itemInfos != null) {
					String name = itemInfos.mName;
					TextView treasureName = (TextView) getTreasure
							.findViewById(R.id.tv_treasureName);
					treasureName.setText(name);
					TextView treasureNumber = (TextView) getTreasure
							.findViewById(R.id.tv_treasureNumber);
					String number = "x1";
					treasureNumber.setText(number);
					ll_getTreasure.addView(getTreasure);
				}

			}
		}

		layout.addView(mailItem);
	}

	/**
	 * Returns true as soon as any force has a positive count. An empty corps, or one where every
	 * count is zero, gives false.
	 */
	private boolean isPersuasionCorps(Corps corps) {
		boolean isNeedDesc = false;
		ForcesBranch force;
		for (int i = 0; i < corps.getForceCount(); i++) {
			force = corps.getForce(i);
			if (force.getNumber() > 0) {
				isNeedDesc = true;
				break;
			}
		}

		return isNeedDesc;
	}

	/**
	 * One row of the trap and tower table: level, number present and number destroyed.
	 * DestroyBuildInfo uses the setters to add up entries of the same level.
	 */
	public class DestroyBuild {
		private int mLevel = 0;
		private int mNum = 0;
		private int mDestroyNum = 0;

		public DestroyBuild(int level, int num, int desNum) {
			mLevel = level;
			mNum = num;
			mDestroyNum = desNum;
		}

		public int getLevel() {
			return mLevel;
		}

		public int getNum() {
			return mNum;
		}

		public int getDestroyNum() {
			return mDestroyNum;
		}

		public void setLevel(int level) {
			mLevel = level;
		}

		public void setNum(int num) {
			mNum = num;
		}

		public void setDestroyNum(int num) {
			mDestroyNum = num;
		}
	}

	/**
	 * Keeps towers and traps in separate lists, with at most one entry per level, in the order
	 * each level first appears.
	 */
	public class DestroyBuildInfo {
		public ArrayList<DestroyBuild> mDestroyTowers;
		public ArrayList<DestroyBuild> mDestroyTraps;

		public DestroyBuildInfo() {
			mDestroyTowers = new ArrayList<DestroyBuild>();
			mDestroyTraps = new ArrayList<DestroyBuild>();
		}

		/**
		 * Linear search by level. temp is reset to null after each miss, so the method returns
		 * null when no entry has the level.
		 */
		public DestroyBuild getTowerByLevel(int level) {
			DestroyBuild temp = null;
			for (int i = 0; i < mDestroyTowers.size(); i++) {
				temp = mDestroyTowers.get(i);
				if (level == temp.getLevel()) {
					break;
				}
				temp = null;
			}

			return temp;
		}

		/**
		 * The same search as getTowerByLevel, but over the traps.
		 */
		public DestroyBuild getTrapByLevel(int level) {
			DestroyBuild temp = null;
			for (int i = 0; i < mDestroyTraps.size(); i++) {
				temp = mDestroyTraps.get(i);
				if (level == temp.getLevel()) {
					break;
				}
				temp = null;
			}
			return temp;
		}

		/**
		 * A new level is appended as given, so the list keeps that same object. For an existing
		 * level, the given count and destroyed number are added to the stored entry.
		 */
		public void addTower(DestroyBuild tower) {
			DestroyBuild temp = getTowerByLevel(tower.getLevel());
			if (temp == null) {
				mDestroyTowers.add(tower);
			} else {
				temp.setNum(temp.getNum() + tower.getNum());
				temp.setDestroyNum(temp.getDestroyNum()
						+ tower.getDestroyNum());
			}
		}

		/**
		 * The same merge as addTower, but into the trap list.
		 */
		public void addTrap(DestroyBuild trap) {
			DestroyBuild temp = getTrapByLevel(trap.getLevel());
			if (temp == null) {
				mDestroyTraps.add(trap);
			} else {
				temp.setNum(temp.getNum() + trap.getNum());
				temp.setDestroyNum(temp.getDestroyNum() + trap.getDestroyNum());
			}
		}
	}

	/**
	 * A formation is effective only with a number from 1 to 5 and a level from 1 to 3. So (3, 2)
	 * is accepted, while (0, 2) and (3, 4) are not.
	 */
	protected boolean isEffectArray(int array, int level) {
		if (array < 1 || array > 5) {
			return false;
		}

		if (level < 1 || level > 3) {
			return false;
		}

		return true;
	}

	/**
	 * Uses the same comma-joined listing as initEscReport: branches 0 to 3 with a positive count,
	 * each as label then number. Returns an empty string when no force qualifies.
	 */
	protected String getCorpsDesc(Corps corps) {
		String corpsDesc = "";

		boolean isNeedComma = false;
		ForcesBranch force;
		for (int i = 0; i < corps.getForceCount(); i++) {
			force = corps.getForce(i);
			switch (force.getType().getNumber()) {
			case 0:
				if (force.getNumber() > 0) {
					if (isNeedComma) {
						corpsDesc += ',' + getString(R.string.infantry)
								+ force.getNumber();
					} else {
						corpsDesc += getString(R.string.infantry)
								+ force.getNumber();
						isNeedComma = true;
					}
				}
				break;
			case 1:
				if (force.getNumber() > 0) {
					if (isNeedComma) {
						corpsDesc += ',' + getString(R.string.cavalry)
								+ force.getNumber();
					} else {
						corpsDesc += getString(R.string.cavalry)
								+ force.getNumber();
						isNeedComma = true;
					}
				}
				break;
			case 2:
				if (force.getNumber() > 0) {
					if (isNeedComma) {
						corpsDesc += ',' + getString(R.string.bower)
								+ force.getNumber();
					} else {
						corpsDesc += getString(R.string.bower)
								+ force.getNumber();
						isNeedComma = true;
					}
				}
				break;
			case 3:
				if (force.getNumber() > 0) {
					if (isNeedComma) {
						corpsDesc += ',' + getString(R.string.chariot)
								+ force.getNumber();
					} else {
						corpsDesc += getString(R.string.chariot)
								+ force.getNumber();
						isNeedComma = true;
					}
				}
				break;
			default:
				break;
			}
		}
		return corpsDesc;
	}

	/**
	 * Shared by every link text in the player battle report. It copies the tapped view's
	 * coordinates and description into the activity fields and opens the favorite dialog, which
	 * reads them only when it is newly built.
	 */
	public class AttackTextClick implements OnClickListener {

		@Override
		public void onClick(View v) {
			GmTextView gm = (GmTextView) v;
			Intent intent = gm.getGmIntent();
			mAddX = intent.getIntExtra("addX", 0);
			mAddY = intent.getIntExtra("addY", 0);
			mAddDesc = intent.getStringExtra("addDesc");
			Log.e("mailview", "click attack text");
			Log.e("mailview", "x " + mAddX);
			Log.e("mailview", "y " + mAddY);
			Log.e("mailview", "name " + mAddDesc);
			popAddFavoriteDialog();
		}

	}

	/**
	 * Builds the add-favorite dialog when none is cached, with read-only X and Y fields and an
	 * editable description. A dialog that is still cached is only shown again.
	 */
	private void popAddFavoriteDialog() {
		if (mAddFavoriteDlg == null) {
			mAddFavoriteDlg = new Dialog(this, R.style.comdialog);
			View DlgView = getLayoutInflater().inflate(R.layout.addfavorite,
					null);

			Button shutDialog = (Button) DlgView
					.findViewById(R.id.btn_closeDialog);
			shutDialog.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (mAddFavoriteDlg != null) {
						mAddFavoriteDlg.dismiss();
					}
				}
			});

			TextView textView;
			EditText editText;
			textView = (TextView) DlgView.findViewById(R.id.tv_xDesc);
			String string;
			string = "X";
			textView.setText(string);
			textView = (TextView) DlgView.findViewById(R.id.tv_yDesc);
			string = "Y";
			textView.setText(string);
			editText = (EditText) DlgView.findViewById(R.id.et_posX);
			editText.setText(Integer.toString(mAddX));
			editText.setFocusable(false);
			editText = (EditText) DlgView.findViewById(R.id.et_posY);
			editText.setText(Integer.toString(mAddY));
			editText.setFocusable(false);
			mEtAddDesc = (EditText) DlgView.findViewById(R.id.et_desc);
			// The description is cut to at most 10 characters, so ABCDEFGHIJKL becomes ABCDEFGHIJ
			// while a 4-character name stays whole, and the cursor is placed at its end.
			int index = 10;
			if (mAddDesc.length() < 10) {
				index = mAddDesc.length();
			}
			string = mAddDesc.substring(0, index);
			mEtAddDesc.setText(string);
			mEtAddDesc.setSelection(string.length());
			Button button = (Button) DlgView.findViewById(R.id.btn_add);
			button.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					FavoriteDataPack dataPack = GmCenter.instance()
							.getFavoriteDataPack();
					GmFavorite.FavoriteData favoriteData = new GmFavorite.FavoriteData();
					favoriteData.setPosX(mAddX);
					favoriteData.setPosY(mAddY);
					String string = mEtAddDesc.getText().toString().trim();
					// A blank description shows a toast and keeps the dialog open. Otherwise the
					// favorite is added, the dialog is dismissed and the whole pack is written to
					// the file path for the current player's id.
					if (string.length() < 1) {
						Toast.makeText(MailviewActivity.this,
								getString(R.string.plsInputLocDesc),
								Toast.LENGTH_SHORT).show();
					} else {
						favoriteData.setDesc(string);
						dataPack.add(favoriteData);
						mAddFavoriteDlg.dismiss();
						dataPack = GmCenter.instance().getFavoriteDataPack();
						String filePath = GmFilePath.getFavoritePath(GmCenter
								.instance().getPlayer().mPlayerId);
						dataPack.writeFile(filePath);
					}

				}
			});

			// Clearing the field on dismiss makes the next tap build a new dialog with the new
			// coordinates instead of showing the old ones.
			mAddFavoriteDlg.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					if (mAddFavoriteDlg != null) {
						mAddFavoriteDlg = null;
					}

				}
			});
			mAddFavoriteDlg.setContentView(DlgView);
			mAddFavoriteDlg.show();
		} else {
			if (!mAddFavoriteDlg.isShowing()) {
				mAddFavoriteDlg.show();
			}

		}
	}

	/**
	 * Handler subclass that only passes messages to the base handling.
	 */
	public class MsgHandle extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	}

	/**
	 * Returns true when the message was consumed here, and acts only when arg1 is 2023 or 100. The
	 * first what-case calls netSendFail when arg2 is non-zero, the second passes the CommonAnswer
	 * in obj to the matching response method, and the third calls netTimeout. Everything else
	 * returns false.
	 */
	@Override
	public boolean socketHandleMsg(Message msg) {
		// arg1 2023: apply to join alliance, 100: forward mail
		switch (msg.what) {
		case 61441:
			if (msg.arg2 != 0 && (2023 == msg.arg1 || 100 == msg.arg1)) {
				return netSendFail();
			}
			break;
		case 61442: {
			CommonAnswer answer;
			switch (msg.arg1) {
			case 2023:
				answer = (CommonAnswer) msg.obj;
				// A join answer is always reported as handled, whatever its error code, while a
				// forward answer counts as handled only when it succeeds.
				applyToJoinResp(answer);
				return true;
			case 100:
				answer = (CommonAnswer) msg.obj;
				return forwardMailResp(answer);
			default:
				break;
			}
			break;
		}
		case 61446:
			if (2023 == msg.arg1 || 100 == msg.arg1) {
				return netTimeout();
			}
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * Closes the wait dialog first. An OK answer removes the listener and closes the screen with
	 * RESULT_OK; a non-OK answer shows its error code and keeps the screen open. A null answer
	 * only closes the wait dialog.
	 */
	private boolean forwardMailResp(CommonAnswer answer) {
		cancelNetDialog();
		boolean isSendSuc = false;

		if (answer != null) {
			if (eErrorCode.OK == answer.getErrCode()) {
				isSendSuc = true;
			} else {
				showErrorDialog(answer.getErrCode().getNumber());
			}
		}
		if (isSendSuc) {
			NetBusiness.RemoveSocketListener(this);
			setResult(RESULT_OK, null);
			finish();
		}

		return isSendSuc;
	}

	/**
	 * Closes the wait dialog first. On an OK answer the invitation is removed locally by mId, the
	 * screen closes with RESULT_OK and a toast asks the user to wait for review. Otherwise the
	 * error code is shown and the screen stays open.
	 */
	private boolean applyToJoinResp(CommonAnswer answer) {
		cancelNetDialog();
		boolean isSendSuc = false;
		if (answer != null) {
			if (eErrorCode.OK == answer.getErrCode()) {
				isSendSuc = true;
			} else {
				showErrorDialog(answer.getErrCode().getNumber());
			}
		}

		if (isSendSuc) {
			// the invitation is only resided in system message
			MailDataPack pack = GmCenter.instance().getMailPackSystem();
			pack.removeMailMsg(mId);
			NetBusiness.RemoveSocketListener(this);
			setResult(RESULT_OK, null);
			finish();

			Toast.makeText(this, getString(R.string.plsWaitAudit),
					Toast.LENGTH_SHORT).show();
		}

		return isSendSuc;

	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Results from the activities started with request code 0 arrive here but change nothing.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		default:
			break;
		}
	}

	/**
	 * Removing the listener here also covers exits that do not go through a button or the back
	 * key.
	 */
	@Override
	protected void onDestroy() {
		NetBusiness.RemoveSocketListener(this);
		super.onDestroy();
	}

	/**
	 * Back works like the close button: it sets a cancel result, removes the listener and finishes
	 * a current BattleScreen. The base class then handles the key itself.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCELED, null);
			NetBusiness.RemoveSocketListener(this);
			if (MainGame.instance().getScreen() instanceof BattleScreen) {
				MainGame.instance().finishScreen();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
