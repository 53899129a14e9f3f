/*
 * Shows the items of the current category as a list inside a parent view group, and lets the user
 * pick an item or delete one. setOnFocus swaps the parent's first child for the inflated layout
 * and reads the category from the hosting context, which must be a TransactionContentController.
 * It then calls fillList, which loads id and name rows from DbAdapter into m_ItemList and attaches
 * a fresh adapter. The click listener, the adapter and the delete flow all read the shared
 * m_ItemList by list position. Tapping a row reports its id and name to the controller. Releasing
 * a finger inside a row's delete button asks for confirmation, and a positive answer deletes the
 * row and reloads the list through fillList.
 */
package app.bratenor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class ItemsScreen
{
    /**
     * The context is cast to both TransactionContentController and Activity below, so the caller
     * must pass an object that is both.
     */
    private Context             m_Ctx               = null;
    private ListView            m_List              = null;
    /**
     * Rows from the last fillList; a list position is used directly as an index into it.
     */
    private ArrayList<stItemData>  m_ItemList      = null;
    private MyListAdapter       m_MyItemListAdapter = null;
    private ListAdapter         m_ItemListAdapter   = null;
    private TextView            m_Title             = null;
    /**
     * Category whose items are queried; it is refreshed from the controller on every setOnFocus.
     */
    private int                 m_CategoryIndex     = 0;


    public ItemsScreen(Context ctx)
    {
        m_Ctx = ctx;
    }

    // Show layout
    public void setOnFocus(ViewGroup ParentVG)
    {
        AnimationUtils.loadAnimation(m_Ctx, R.anim.scale_in);

        // create layout
        LayoutInflater inflater;
        inflater = (LayoutInflater) m_Ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater!=null && ParentVG!=null)
        {
            // Only the first child is removed before inflating, so each call replaces the
            // previously shown screen instead of stacking a second one beside it.
            if (ParentVG.getChildAt(0)!=null)
                ParentVG.removeViewAt(0);

            // Inflating with a root attaches the layout to ParentVG and returns ParentVG itself,
            // so the lookup below searches the whole parent.
            View Child = inflater.inflate(R.layout.itemsscreen, ParentVG);
            if (Child != null)
            {
                m_List = (ListView) Child.findViewById(R.id.ItemList);
                m_List.setOnItemClickListener(new ItemClickListener());

                // The category must be read before fillList, because the query uses it.
                m_CategoryIndex = ((TransactionContentController)m_Ctx).getCategory();

                fillList();
            }
        }
    }

    // Fill List
    private void fillList()
    {
        // A new list is built on every call, so a reload after a delete replaces the old rows
        // rather than appending to them.
        m_ItemList  = new ArrayList<stItemData>();

        DbAdapter Db = new DbAdapter(m_Ctx);
        if (Db!=null && Db.open()!=null)
        {
            Cursor c = Db.fetchItems(m_CategoryIndex);
            // If moveToFirst is false there are no rows, and the cursor is just closed. The list
            // stays empty, but the adapter is still set, so the ListView shows nothing.
            if (c!=null && c.moveToFirst()==true)
            {
                ((Activity)m_Ctx).startManagingCursor(c);

                // getColumnIndexOrThrow throws IllegalArgumentException if the query result has no
                // Name or _id column.
                int ColumnIndex = c.getColumnIndexOrThrow("Name");
                int IdIndex     = c.getColumnIndexOrThrow("_id");

                // Reads exactly getCount rows, starting at the first and advancing after each
                // read.
                for(int i=0;i<c.getCount();i++)
                {
                    stItemData Item = new stItemData();
                    Item.id     = c.getLong(IdIndex);
                    Item.Name   = c.getString(ColumnIndex);

                    m_ItemList.add(Item);

                    c.moveToNext();
                }

                ((Activity)m_Ctx).stopManagingCursor(c);
                c.close();
            }
            else if (c!=null)
                c.close();

            // The database is closed only when open succeeded; if open fails, the list stays
            // empty.
            Db.close();
        }

        // List Adapter
        m_MyItemListAdapter = new MyListAdapter(m_Ctx);
        // A new adapter is attached each time because m_ItemList has been replaced by a new
        // object.
        m_List.setAdapter(m_MyItemListAdapter);
    }

    // Hit Action
    private boolean isHit(View v, MotionEvent e)
    {
        // Coordinates are relative to v, and the test is strict: with a width of 80, x of 40 is a
        // hit, while 0, 80 or any value beyond them is a miss. Sliding off the button before
        // release therefore cancels the action.
        boolean bRet = false;
        float x = e.getX();
        float y = e.getY();
        if (x>0 && x<v.getWidth() && y>0 && y<v.getHeight()) bRet = true;
        return bRet;
    }


    // -------------------------------------------------------------------------------------------------------------------------------//
    // - ITEM CLICK LISTENER
    // -------------------------------------------------------------------------------------------------------------------------------//
    private class ItemClickListener implements AdapterView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long rowId)
        {
            // The position indexes m_ItemList directly, since the adapter's count is that list's
            // size.
            long ID         = m_ItemList.get(position).id;
            String Name     = m_ItemList.get(position).Name;

            // Zero is the default id of stItemData, and such an entry is not passed to the
            // controller.
            if (ID!=0)
                ((TransactionContentController)m_Ctx).setItem(ID,Name);
        }
    }

    // -------------------------------------------------------------------------------------------------------------------------------//
    // - DATA TABLE
    // -------------------------------------------------------------------------------------------------------------------------------//
    private class stItemData
    {
        long    id      = 0;
        String  Name    = "";
    }

    // -------------------------------------------------------------------------------------------------------------------------------//
    // - LIST ADAPTER
    // -------------------------------------------------------------------------------------------------------------------------------//
    private class MyListAdapter extends BaseAdapter
    {
        private LayoutInflater  m_LInflater;
        private Context         m_Context = null;

        public MyListAdapter(Context context)
        {
            m_Context   = context;
            m_LInflater = LayoutInflater.from(m_Context);
        }

        public int getCount()
        {
           return m_ItemList.size();
        }

        public Object getItem(int position)
        {
           return getView(position,null,null);
        }

        public long getItemId(int position)
        {
            // A position past the end returns 0 instead of throwing.
            long Ret = 0;
            if (position < m_ItemList.size())
            {
                Ret = m_ItemList.get(position).id;
            }
            return Ret;
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            Holder holder = new Holder();

            // A view is inflated only when the ListView offers no recycled row. A recycled row
            // carries its Holder as its tag.
            if (convertView == null)
            {
                convertView = m_LInflater.inflate(R.layout.row_item, null);

                holder.ItemName         = (TextView) convertView.findViewById(R.id.ItemName);
                holder.DeleteButton     = (ImageView) convertView.findViewById(R.id.ItemDeleteButton);

                convertView.setTag(holder);
            }
            else
            {
                holder = (Holder) convertView.getTag();
            }

            holder.ItemName.setText(m_ItemList.get(position).Name);
            // A new listener is set on every bind, so a recycled delete button always carries the
            // id of the row it now shows.
            holder.DeleteButton.setOnTouchListener(new MyOnClickListener(m_ItemList.get(position).id));

            return convertView;
        }

        private class Holder
        {
            TextView    ItemName        = null;
            ImageView   DeleteButton    = null;
        }

        // ------------------------------------------------------------------------//
        // - DELETE BUTTON LISTENER                                                -//
        // ------------------------------------------------------------------------//
        private class MyOnClickListener implements View.OnTouchListener
        {
            /**
             * Id of the row this button was bound to, captured at bind time.
             */
            private long ID = 0;

            public MyOnClickListener(long id)
            {
                ID = id;
            }

            @Override
            public boolean onTouch(View v, MotionEvent e)
            {
                // DOWN shows the pressed image and CANCEL restores it. UP restores it too, and
                // opens the confirmation only if the finger was released inside the button.
                switch (e.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                    {
                        v.setBackgroundResource(R.drawable.items_delet_on);
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL:
                    {
                        v.setBackgroundResource(R.drawable.items_delet_off);
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    {
                        v.setBackgroundResource(R.drawable.items_delet_off);

                        if (isHit(v, e)==true)
                        {
                            AlertDialog.Builder builder = new AlertDialog.Builder(m_Ctx);

                            builder.setMessage(m_Ctx.getString(R.string.DeleteItemRec));
                            // The same listener type serves both buttons. It acts only on
                            // BUTTON_POSITIVE, so NO just closes the dialog.
                            builder.setPositiveButton(R.string.Text_YES, new MyDeleteDialogListener(ID));
                            builder.setNegativeButton(R.string.Text_NO, new MyDeleteDialogListener(ID));
                            builder.show();
                        }
                    }
                }
                // Consuming every event keeps the rest of the gesture, through UP, coming to this
                // button.
                return true;
            }
        }
    }

    // ------------------------------------------------------------------------//
    // - DIALOG LISTENER                                                       -//
    // ------------------------------------------------------------------------//
    private class MyDeleteDialogListener implements DialogInterface.OnClickListener
    {
        private long ID = 0;

        public MyDeleteDialogListener(long id)
        {
            ID = id;
        }

        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            switch (which)
            {
                case DialogInterface.BUTTON_POSITIVE:
                {
                    DbAdapter Db = new DbAdapter(m_Ctx);
                    if (Db!=null && Db.open()!=null)
                    {
                        // The delete and the reload happen only after open succeeds. The reload
                        // then realigns m_ItemList and the list positions with the table.
                        Db.deleteItem(ID);
                        Db.close();

                        fillList();
                    }

                    break;
                }
                default:
                break;
            }
        }
    }
}
