/*
 * Builds the pages of the home room pager. Page 0 shows all rooms of the current family, and page
 * n shows room n−1 of curFamilyInfo.roomVoList. Because of this, titleList should hold one more
 * entry than the room list.
 */
package cn.com.cynoro.ui.home.fragment

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class HomeRoomPagerAdapter(
    private val fragment: HomeFragment,
    private val titleList: List<String?>,
    fm: FragmentManager
) : FragmentStatePagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
        if (position == 0) {
            val homeSubFragment =
                HomeSubFragment.newInstance(fragment.curFamilyInfo?.id, "ALL_ROOM_ID")
            // getItem runs every time the pager creates a page instance, so this list grows with
            // each creation, not once per position.
            fragment.fragments.add(homeSubFragment)
            return homeSubFragment
        } else {
            // For example, position 2 maps to roomVoList[1]. A null family or room list gives null
            // ids.
            val roomInfo = fragment.curFamilyInfo?.roomVoList?.get(position - 1)
            val homeSubFragment =
                HomeSubFragment.newInstance(roomInfo?.familyId, roomInfo?.id)
            fragment.fragments.add(homeSubFragment)
            return homeSubFragment
        }
    }

    /**
     * The page count comes from titleList alone, not from the room list.
     */
    override fun getCount(): Int {
        return titleList.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return titleList[position]
    }

}
