/*
 * Builds the vote-result list for a VoteResultMessage. initData first takes the seat-to-player map
 * from a RoomFragment, or uses an empty map for any other host. It then inverts the message's
 * voter-to-target map into groups of voters per target and hands both to VoteResultAdapter on a
 * vertical RecyclerView. Groups are ordered by voter count, most first, and a target-0 group, if
 * present, is always placed last. initView has to run before initData, because initData sets the
 * adapter on the mRvVoteResult that initView finds.
 */
package qsbk.app.werewolf.b;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import qsbk.app.werewolf.R;
import qsbk.app.werewolf.model.Player;
import qsbk.app.werewolf.model.VoteResultMessage;
import qsbk.app.werewolf.ui.room.RoomFragment;

/**
 * 投票结果
 */
public class VoteResultDialog extends BaseInfoConfirmDialog {

    private RecyclerView mRvVoteResult;
    private Map<Integer,Player> mPlayersMap;
    /**
     * Each element is a one-entry map from a vote target to the seats that voted for it, and the
     * list order is the display order the adapter receives.
     */
    private List<HashMap<Integer, List<Integer>>> voteResults = new ArrayList<>();
    private qsbk.app.werewolf.a.VoteResultAdapter mAdapter;

    public VoteResultDialog(Fragment fragment) {
        super(fragment);
    }

    public VoteResultDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected int getViewStubLayoutId() {
        return R.layout.dialog_vote_result;
    }

    @Override
    protected void initView() {
        super.initView();
        mRvVoteResult = (RecyclerView) findViewById(R.id.rv_vote_result);
    }

    @Override
    protected void initData() {
        super.initData();
        initPlayers();
        initResultPlayerMap();
        mAdapter = new qsbk.app.werewolf.a.VoteResultAdapter(mFragment, mPlayersMap, voteResults);
        mRvVoteResult.setLayoutManager(new LinearLayoutManager(mFragment.getContext(), LinearLayoutManager.VERTICAL, false));
        mRvVoteResult.setAdapter(mAdapter);
    }

    @Override
    public String getMessage() {
        return "投票结果";
    }

    private void initPlayers() {
        if (mFragment instanceof RoomFragment) {
            mPlayersMap = ((RoomFragment) mFragment).getPlayersMap();
        } else {
            mPlayersMap = new HashMap<>();
        }
    }

    private void initResultPlayerMap() {
        // The cast requires the dialog's count-down message to be a VoteResultMessage; a null vote
        // map leaves voteResults empty, so the list shows nothing.
        Map<Integer, Integer> vote = ((VoteResultMessage) mCountDownMessage).vote;
        if (vote != null) {
            // 按投票对象分组
            Map<Integer, List<Integer>> votersByNumber = new HashMap<>();
            // Inverts voter-to-target into target-to-voters; for example {2:1, 3:1, 4:5} becomes
            // {1:[2,3], 5:[4]}.
            for(Integer voter : vote.keySet()) {
                int voteNumber = vote.get(voter);
                List<Integer> voters = votersByNumber.get(voteNumber);
                if (voters == null) {
                    voters = new ArrayList<>();
                }
                voters.add(voter);
                // Re-putting is what stores a newly created list; for an existing list it just
                // replaces the entry with the same list.
                votersByNumber.put(voteNumber, voters);
            }
            Set<Integer> keySet = votersByNumber.keySet();
            List<Integer> sortedKeys = new ArrayList<>();
            sortedKeys.addAll(keySet);
            // Sorts targets in ascending order, so the later stable sort by count leaves ties in
            // target order.
            Collections.sort(sortedKeys, new Comparator<Integer>() {
                @Override
                public int compare(Integer t1, Integer t2) {
                    return t1 > t2 ? 1 : (t1 ==  t2 ? 0 :-1);
                }
            });

            for(int i = 0; i < sortedKeys.size(); i ++) {
                int sortedKey = sortedKeys.get(i);
                // Target 0 is kept out of the ranking here and appended separately after the sort.
                if (sortedKey != 0) {
                    HashMap<Integer, List<Integer>> group = new HashMap<>();
                    group.put(sortedKey, votersByNumber.get(sortedKey));
                    voteResults.add(group);
                }
            }

            // Orders groups by voter count, largest first. Collections.sort is stable, so equal
            // counts keep ascending target order; for example {1:[2,3]}, {5:[4]}, {7:[6,8,9]} come
            // out as 7, 1, 5.
            Collections.sort(voteResults, new Comparator<HashMap<Integer, List<Integer>>>() {
                @Override
                public int compare(HashMap<Integer, List<Integer>> lhs, HashMap<Integer, List<Integer>> rhs) {
                    int ret = 0;
                    int leftNumber = 0, rightNumber = 0;
                    // Each group map holds exactly one key, so these loops only read that key.
                    for(Integer lkey : lhs.keySet()) {
                        leftNumber = lkey;
                    }
                    for(Integer rkey : rhs.keySet()) {
                        rightNumber = rkey;
                    }
                    int lhscount = 0, rhscount = 0;
                    if (leftNumber != 0) lhscount = lhs.get(leftNumber).size();
                    if (rightNumber != 0) rhscount = rhs.get(rightNumber).size();
                    if (lhscount > rhscount)
                        ret = -1;
                    else if (lhscount == rhscount)
                        ret = 0;
                    else ret = 1;
                    return ret;
                }
            });

            // Appending after the sort keeps the target-0 group last whatever its size; adding a
            // vote 5→0 to the example above gives 7, 1, then {0:[5]}.
            if (votersByNumber.containsKey(0)) {
                HashMap<Integer, List<Integer>> unVoted = new HashMap<>();
                unVoted.put(0, votersByNumber.get(0));
                voteResults.add(unVoted);
            }
        }
    }

    /**
     * Shows the dialog with seats 2 and 3 both voting for 1, which yields a single group {1:[2,3]}
     * and no target-0 group.
     */
    public static void test(Fragment fragment) {
        Map<Integer, Integer> votes = new HashMap<>();
        votes.put(2,1);
        votes.put(3,1);
        VoteResultMessage voteResultMessage = new VoteResultMessage();
        voteResultMessage.vote = votes;
        VoteResultDialog dialog = new VoteResultDialog(fragment);
        dialog.setCountDown(voteResultMessage);
        dialog.show();
    }
}
