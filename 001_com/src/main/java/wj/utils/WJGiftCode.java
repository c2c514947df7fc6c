/*
 * Code-entry view made of a fixed number of one-character EditText boxes placed in one row. Each
 * box's id is EDIT_TAG_BASE plus its index, which the key listener and CodeWatcher use to move
 * focus forward after a character is typed and back when a box empties or Delete is pressed in an
 * empty box. Once every box holds a character, checkAndCommit joins them and passes the code to
 * the listener; emptying a box disables the parent dialog's OK button. onMeasure and onLayout
 * place the boxes side by side with the configured paddings.
 */
package wj.utils;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import wj.utils.base.R;

public class WJGiftCode extends ViewGroup {
	public interface GiftCodeInputListener {
		public void onComplete(String input);
	}
	
	/**
	 * Box ids start here so that id minus this base gives the box index, e.g. id 4042 is box 2.
	 */
	static private final int EDIT_TAG_BASE = 4040;
	private static final String TYPE_NUMBER = "number", TYPE_PHONE = "phone",
			TYPE_PASSWORD = "password", TYPE_TEXT = "text"; 
	
	private int box = 4; //框的数量，默认四个框
	private int boxWidth = 35, boxHeight = 35;
	private int childHPadding = 3, childVPadding = 3;
	private String inputType = TYPE_NUMBER;

	private GiftCodeInputListener listener;
	private WJGiftCodeDialog parentDialog;
	public void setParentDialog(WJGiftCodeDialog parentDialog) {
		this.parentDialog = parentDialog;
	}


	public WJGiftCode(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.vericationCodeInput);
		box =  ta.getInt(R.styleable.vericationCodeInput_box, 4);
		// Both paddings fall back to 0 when the attribute is absent, replacing the field
		// initialisers of 3.
		childHPadding = (int)ta.getDimension(R.styleable.vericationCodeInput_child_h_padding, 0.0f);
		childVPadding = (int)ta.getDimension(R.styleable.vericationCodeInput_child_v_padding, 0.0f);
		if (ta.hasValue(R.styleable.vericationCodeInput_inputType)) {
			inputType = ta.getString(R.styleable.vericationCodeInput_inputType);
		}
		ta.recycle();
		
		initViews();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	} 

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	/**
	 * Converts the 35dp box size to pixels in place, e.g. density 2.0 gives 70 by 70, then adds
	 * one configured box per index and focuses the first.
	 */
	private void initViews() {
		//删除键在空框中时回退焦点
		OnKeyListener keyListener = new OnKeyListener() {
			@Override
			synchronized public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ( keyCode == KeyEvent.KEYCODE_DEL ) {
					EditText edit = (EditText) v;
					String txt = edit.getText().toString();

					if( txt.length() == 0 ) {
						focus(edit.getId() - EDIT_TAG_BASE, false);
					}
				}
				// Returning false lets the EditText still handle the key after focus has moved.
				return false;
			}
		};

		//按屏幕密度换算尺寸
		Resources res = this.getContext().getResources();
		float density = res.getDisplayMetrics().density; 
		this.boxWidth = (int)(this.boxWidth * density);
		this.boxHeight = (int)(this.boxHeight * density);
		
		//add views
		for ( int i=0; i<this.box; ++i ) {
			EditText edit = new EditText(getContext());
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					boxWidth, boxHeight
			);
			params.topMargin = params.bottomMargin = childVPadding;
			params.rightMargin = params.leftMargin = childHPadding;
			params.gravity = Gravity.CENTER;
			edit.setOnKeyListener(keyListener);
			setInputBg(edit, false);
			edit.setLayoutParams( params );
			edit.setGravity(Gravity.CENTER);
			edit.setPadding(0, 0, 0, 0);
			

			//只允许输入一个字符
			edit.setFilters(new InputFilter[] {
				new InputFilter.LengthFilter(1)
			});
			edit.setTextSize(22);
			edit.setTypeface(null, Typeface.BOLD);
			edit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);


			// On gaining focus the box switches to the focus background and the cursor goes after
			// any existing character.
			edit.setOnFocusChangeListener(new OnFocusChangeListener() {
				@Override
				public void onFocusChange ( View v, boolean hasFocus ) {
					EditText edit = (EditText)v;
					setInputBg(edit, hasFocus);
					if ( hasFocus && edit.getText().length() > 0 )
						edit.setSelection( edit.getText().length() );
				}
			});

			//设置输入类型：数字、密码、文本、手机
			if ( TYPE_NUMBER.equals(inputType) )
				edit.setInputType(InputType.TYPE_CLASS_NUMBER);
			else if ( TYPE_PASSWORD.equals(inputType) )
				edit.setTransformationMethod( PasswordTransformationMethod.getInstance());
			else if ( TYPE_TEXT.equals(inputType))
				edit.setInputType(InputType.TYPE_CLASS_TEXT);
			else if ( TYPE_PHONE.equals(inputType) )
				edit.setInputType(InputType.TYPE_CLASS_PHONE);
			// Only the four known type strings change anything; password masks text without
			// changing the input type, and any other value keeps the EditText default.
			edit.setId(EDIT_TAG_BASE + i);
			edit.setEms(1);
			
			//输入事件监听
			edit.addTextChangedListener( new CodeWatcher( edit ) );
			
			addView( edit, i );
		}
		
		focus( -1, true );
	}
	
	//切换焦点
	private void focus( int index, boolean forward ) {
		int siblings = this.getChildCount();

		// Example: with four boxes, focus(3, true) targets index 4, which is out of range, so the
		// last box keeps focus; focus(-1, true) targets box 0.
		int toIndex = index + (forward? 1 : -1) ;
		if ( toIndex < 0 || toIndex >= siblings)
			return;
		getChildAt(toIndex).requestFocus();
	}
	
	private void setInputBg ( EditText edit, boolean hasFocus ) {
		if ( ! hasFocus )
			edit.setBackgroundResource(R.drawable.verification_input_bg);
		else
			edit.setBackgroundResource(R.drawable.verification_input_focus);
	}
	
	/**
	 * Stops at the first empty box, and calls the listener only when every box holds a character,
	 * e.g. "1","2","3","4" gives "1234".
	 */
	private void checkAndCommit() {
		StringBuilder code = new StringBuilder();
		boolean done = true;
		for ( int i=0; i<box; ++i ) {
			EditText text = (EditText) getChildAt(i);
			String t = text.getText().toString();
			if ( t.length() == 0 ) {
				done = false;
				break;
			} 
			
			code.append(t);
		}
		WJLog.LOGD("checkAndCommit:" + code.toString());
		if ( !done )
			return;
		
		if ( this.listener != null )
			this.listener.onComplete(code.toString());
	}
	
	private class CodeWatcher implements TextWatcher {
		private EditText editText;
		
		public CodeWatcher( EditText textView ) {
			this.editText = textView;
		}
		
		@Override
		public void afterTextChanged( Editable etb ) {
			// Typing a character moves focus to the next box and then tries to commit the full
			// code.
			if ( etb.length() > 0 ) {
				focus(editText.getId() - EDIT_TAG_BASE, true);
				checkAndCommit();
			} else {
				// parentDialog is used without a null check, so setParentDialog must be called
				// before any box can be emptied.
				focus(editText.getId() - EDIT_TAG_BASE, false);
				//当文字改变时，设置按钮无效直到输入完整文字
				parentDialog.setButtonEnabled(WJGiftCodeDialog.BUTTON_OK, false);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence str, int start, int count, int after) {}

		@Override
		public void onTextChanged( CharSequence str, int start, int before, int count ) {
		}
	}
	
	
	@Override
	public void setEnabled( boolean enabled ) {
		// Applies the flag to each box.
		int siblings =  getChildCount();
		for ( int i=0; i<siblings; ++i )
			this.getChildAt(i).setEnabled(enabled);
	}
	
	public void setOnCompleteListener( GiftCodeInputListener listener ) {
			this.listener = listener;
	}

	@Override
	public LayoutParams generateLayoutParams( AttributeSet attrs ) {
		return new LinearLayout.LayoutParams(this.getContext(), attrs);
	}

	@Override
	protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec ) {
		super.onMeasure( widthMeasureSpec, heightMeasureSpec );
		Log.d( this.getClass().getName(), "onMeasure" );

		int count = getChildCount();
		for ( int i=0; i<count; ++i ) {
			View c = getChildAt( i );
			// measureChild applies each box's fixed boxWidth by boxHeight parameters.
			measureChild( c, widthMeasureSpec, heightMeasureSpec);
		}
		
		if ( count > 0 ) {
			View c = getChildAt( 0 );
			int ch = c.getMeasuredHeight();
			int cw = c.getMeasuredWidth();
			int height = ch + 2 * this.childVPadding;
			// Width reserves one padding before each box and one after the last: with child width
			// 70 and padding 6 over four boxes, (70 + 6) * 4 + 6 = 310.
			int width = (cw + childHPadding) * this.box + this.childHPadding;
			setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
		}
	}

	@Override
	protected void onLayout( boolean changed, int left, int top, int right, int bottom ) {
		Log.d( this.getClass().getName(), "onLayout" );
		int count = getChildCount();
		for ( int i=0; i< count; ++i ) {
			View c = getChildAt(i);
			c.setVisibility( View.VISIBLE );
			
			int width = c.getMeasuredWidth();
			int height = c.getMeasuredHeight();
			// Offsets come from childHPadding and childVPadding, not the LayoutParams margins:
			// with width 70 and padding 6, box 2 starts at 6 + 76 * 2 = 158.
			int l = childHPadding  + (childHPadding + width) * i;
			int t = this.childVPadding;
			c.layout( l, t, l+width, t+height );
		}
	}
	
	/**
	 * Unlike checkAndCommit, returns the prefix up to the first empty box, e.g. "1","2","","4"
	 * gives "12".
	 */
	public String getInput() {
		StringBuilder code = new StringBuilder();
		for ( int i=0; i<box; ++i ) {
			EditText text = (EditText) getChildAt(i);
			String t = text.getText().toString();
			if ( t.length() == 0 )
				break;
			
			code.append(t);
		}
		return code.toString();
	}
}
