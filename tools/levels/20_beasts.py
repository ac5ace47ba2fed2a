# Skeletons (bone, bone, bomb), a werewolf, an eagle, then werewolves one at a time, along a flat road.
MAP = dict(w=130, h=14, areas=[(0, 0, 12, 129, 13)])

LEVEL = dict(
    title='Beasts of the moor', map=MAP,
    actors=[
        (0, (0x68, 0, 96, 287), []),                   # 0 hero
        (2, (0x29, 0, 1100, 287), [10, 0, 0, 0]),      # 1 werewolf: hp (one blow flings it), target, renascence, jump type
        (3, (0x29, 0, 1400, 150), [10, 0, 0]),         # 2 eagle: hp, target, unused
        (19, (0x29, 0, 400, 287), [10, 0, 0, 0, 1]),   # 3 skeleton: hp, target, -, -, weapon 1 = bone
        (19, (0x29, 0, 600, 287), [10, 0, 0, 0, 1]),   # 4 skeleton, weapon 1 = bone
        (19, (0x29, 0, 800, 287), [10, 0, 0, 0, 2]),   # 5 skeleton, weapon 2 = bomb
        (14, (0x20, 4, 3060, 287), []),                # 6 level end
    ] + [
        # 7-11 werewolves, one at a time, that see only far above them (active box): they stand, so
        # after a hurt turns them round a blow can reach their back
        (2, (0x09, 0, x, 287, -8, -200, 8, -150), [20, 0, 0, 0]) for x in range(1900, 2800, 180)
    ],
    texts=['Beasts roam the moor.', 'Press 5 to attack.'])
