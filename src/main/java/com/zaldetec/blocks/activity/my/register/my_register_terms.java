/*
 * Shows the registration terms as fixed text and reports the user's answer to whoever set the
 * static mHandler. onCreate loads the layout, then initView attaches the three button listeners
 * and fills the terms text. Back only closes the screen. Cancel and ok each send one message whose
 * arg2 is 0 or 1, then close. mHandler has to be assigned before a button is pressed, and the
 * receiver can tell the two answers apart only by arg2.
 */
package com.zaldetec.blocks.activity.my.register;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.zaldetec.blocks.R;

/**
 * Keeps no instance state, so nothing is lost on rotation; the answer leaves only through the
 * message sent to mHandler.
 */
public class my_register_terms extends Activity {
	/**
	 * Static, so it is set by whoever opens this screen and stays set after finish, until that
	 * screen is destroyed. When it is null, both buttons only close the screen and no answer is
	 * sent.
	 */
	public static Handler mHandler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout has to be set before initView, because findViewById returns null until then
		// and the listener calls would throw a NullPointerException.
		setContentView(R.layout.activity_register_terms);
		initView();
	}

	private void initView() {
		// Each id has to exist in activity_register_terms, otherwise setOnClickListener is called
		// on null and onCreate crashes.
		super.findViewById(R.id.back).setOnClickListener(new quitClick());
		super.findViewById(R.id.but_cancel).setOnClickListener(
				new cancelClick());
		super.findViewById(R.id.but_ok).setOnClickListener(new okClick());
		setTerms();
	}

	/**
	 * The terms are one literal with explicit line breaks, so changing the wording means editing
	 * this string rather than a resource.
	 */
	private void setTerms() {
		((TextView) super.findViewById(R.id.text_terms))
				.setText("一键编程免责声明\n"
						+ "    本免责及隐私保护声明(以下简称“隐私声明”或“本声明”)\n"
						+ "适用于一键编程软件(以下简称“本软件”)在您阅读本声明后若\n"
						+ "不同意此声明中的任何条款,或对本声明存在质疑,请立刻停\n"
						+ "止使用我们的软件。若您已经开始或正在使用一键编程软件,\n"
						+ "则表示您已阅读并同意本声明的所有条款之约定。\n\n" + "1、总则\n\n"
						+ "    本软件可随时执行全权决定更改“条款”。如“条款”有任\n"
						+ "何变更,本软件官方网站上刊载公告作为通知。经修订的“条\n"
						+ "款”一经在官方网站上公布后,立即自动生效。\n\n" + "\n"
						+ "2、关于一键编程\n\n" + "    本软件是一款集游戏、工具及用户经验的交流分享\n"
						+ "平台,所有内容均为用户分享、制作,本平台不参与制作。\n\n" + "\n"
						+ "3、用户使用规则\n\n" + "    3.1用户不得利用本软件制作、复制、发布、传播、储存含\n"
						+ "有下列内容的信息\n" + "    (一)反对宪法所确定的基本原则的;\n"
						+ "    (二)危害国家安全,泄漏国家机密,颠覆国家政权,破坏国\n"
						+ "家统一的;\n" + "    (三)损害国家荣誉和利益的;\n"
						+ "    (四)煽动民族仇恨、民族歧视,破坏民族团结的;\n"
						+ "    (五)破坏国家宗教政策,宣扬邪教和封建迷信的\n"
						+ "    (六)散布谣言,扰乱社会秩序,破坏社会稳定的;\n"
						+ "    (七)散布淫秽、赌博、暴力、恐怖或教唆犯罪的;\n"
						+ "    (八)侮辱或者诽谤他人,侵害他人合法权益的;\n"
						+ "    (九)含有法律、行政法规禁止的其他内容的;\n"
						+ "     3.2用户必须清楚使用规则,本软件仅供用户学习、欣赏、\n"
						+ "交流非商业性质的使用,用户不可通过本软件从事任何商业目\n"
						+ "的的发行、传播活动。\n"
						+ "     3.3用户明白,使用本软件不得发布侵犯任何第三方作品的\n"
						+ "知识产权的信息,同时不得发布侵害第三方姓名权、名誉权、\n"
						+ "肖像权、隐私权等各类合法权益的信息。\n" + "\n" + "\n" + "4、免贵声明\n\n"
						+ "    4.1用户明白,本软件的信息均由其他用户分享而来,本软\n"
						+ "件无法保证该等信息的准确性、完整性、可用性;也无法判断\n"
						+ "用户分享的信息是否构成对第三方侵权,若用户通过本软件获\n"
						+ "取了第三方侵权的信息,应当立即删除或停止使用。\n"
						+ "    4.2若用户发布任何违法或者侵犯第三方合法权益的信息\n"
						+ "的,由用户自行承担责任。\n"
						+ "    4.3本软件所提供的服务受制于服务器、通讯网络的稳定\n"
						+ "性,若非本软件可控制的因素导致服务器中断的,本软件不承\n"
						+ "担责任\n" + "    4.4用户为使用本软件造成系统或其他软件崩溃、故障的,\n"
						+ "由用户自行承担责任,本软件不承担任何责任。\n"
						+ "    4.5用户使用本软件而形成的非本软件上的资料、数据、信\n"
						+ "息的完整性、准确性、合法性,本软件概不负责。\n"
						+ "    4.6用户不得以商业盈利或者游戏作弊为目的使用本软件。\n"
						+ "也不得使用本软件去修改其他游戏或APP。用户使用本软件产\n"
						+ "生的其他一切错误、故障、问题,本软件不承担责任。\n" + "\n" + "\n"
						+ "    5、账户注册\n"
						+ "    5.1本软件的部分功能实现需要注册,成为注册用户后可以\n"
						+ "得到本软件更好的服务。\n"
						+ "    5.2用户注册账号及账户内的道具、数据等用户拥有使用\n"
						+ "权,该等数据属于本网站的一部分,最终的权利归本软件。\n"
						+ "    5.3注册用户若违反本协议的约定的,本网站有权在不通知\n"
						+ "用户的情况下暂停或终止服务账号的使用。\n" + "\n" + "\n" + "    6、知识产权\n\n"
						+ "    6.1本软件的名称、标识、UI、信息内容等受法律保护,任\n"
						+ "何人不得复制、模仿。\n" + "    6.2本软件程序受知识产权保护,任何第三方不得对本软件\n"
						+ "反向编译、开发,在未经本网站同意下修改、发行本软件。\n"
						+ "    6.3本软件内的软件、游戏、文字、图片等由其他用户上\n"
						+ "传,用户可浏览、下载使用,但不得从事侵犯知识产权的活动。\n"
						+ "    6.4用户在分享游戏、软件链接地址时应当确认内容是合法\n"
						+ "的、不侵犯任何第三方知识产权的方可发布\n"
						+ "    6.5用户在浏览下载本软件中其他用户分享的信息时,发现\n"
						+ "有侵犯他人知识产权的,请通知本网站,详见附件版权保护投\n"
						+ "诉指引。\n\n" + "\n" + "附:版权保护投诉指引\n" + "\n"
						+ "    1、本软件重视知识产权的保护,若本软件中用户分享的内容\n"
						+ "侵犯您的版权,请告知我们,若属于有效投诉,我们将及时删\n"
						+ "除涉嫌侵权内容。\n" + "    2、有效投诉至少应包含如下信息\n"
						+ "    2.1权利人的权利证明,权利包含被投诉的信息;\n"
						+ "    2.2提供涉嫌侵权网页的URL地址,或者提供能够准确锁定涉\n"
						+ "嫌侵权内容的信息\n" + "3、投诉方式\n" + "请将投诉信息发送至邮箱complaints@mail.example");
	}

	/**
	 * Only calls super; there is no refresh on resume, so the text is set once in onCreate.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Only calls super; there is nothing to save, because the answer is sent at the moment of the
	 * click.
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Back closes without sending any message, so unlike cancel the receiver of mHandler gets no
	 * reply at all.
	 */
	class quitClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			my_register_terms.this.finish();
		}

	}

	class cancelClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Logs the handler, so the log shows whether a caller registered one; if it prints
			// null, the choice is dropped.
			System.out.println("----------mHandler:" + mHandler);
			if (mHandler != null) {
				// obtainMessage binds the message to mHandler, so sendMessage delivers it on that
				// handler's thread. arg1 = 1 is the same for both buttons; only arg2 carries the
				// choice.
				Message msg = mHandler.obtainMessage();
				msg.arg1 = 1;
				msg.arg2 = 0;// terms declined
				mHandler.sendMessage(msg);
			}
			// The screen closes whether or not a message was sent. sendMessage only queues the
			// message, so the receiver handles it after this click returns.
			my_register_terms.this.finish();
		}

	}

	class okClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Same steps as cancel, except that arg2 is 1, so both paths have to keep arg1 in step
			// for the receiver.
			System.out.println("----------mHandler:" + mHandler);
			if (mHandler != null) {
				Message msg = mHandler.obtainMessage();
				msg.arg1 = 1;
				msg.arg2 = 1;// terms accepted
				mHandler.sendMessage(msg);
			}
			// Closes the screen just as cancel does, so the calling screen gets exactly one reply
			// for each press.
			my_register_terms.this.finish();
		}

	}
}
