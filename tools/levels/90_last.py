# The last level: its end leads to the ending.
# Walking right from the start (x 900): crystals, a wound tile (code 3), an HP orb, a rage orb, a
# power-up, the checkpoint, a two-tile pit with a dead zone (code 2) at its bottom, a ledge (code 9)
# over the floor, the level end and the right wall. Left of the start: a second pit, the enemies,
# then the left wall.
MAP = dict(w=110, h=14, areas=[
    (0, 0, 12, 109, 13),                   # floor: top y 288, feet line 287
    (0, 0, 4, 1, 11),                      # left wall
    (-1, 31, 12, 32, 12), (2, 31, 13, 32, 13),  # pit left of the start (x 744..791) with a dead zone
    (3, 56, 12, 56, 12),                   # wound tile (x 1344..1367): 20 HP
    (-1, 84, 12, 85, 12), (2, 84, 13, 85, 13),  # pit (x 2016..2063) with a dead zone
    (9, 94, 8, 97, 8),                     # ledge (x 2256..2351, top y 192)
    (0, 108, 4, 109, 11),                  # right wall
])

LEVEL = dict(
    title='The last fight', map=MAP,
    actors=[
        (0, (0x68, 0, 900, 287), []),                # 0 hero
        (2, (0x29, 0, 200, 287), [20, 0, 0, 0]),     # 1 werewolf: hp, target, renascence, jump type
        (3, (0x29, 0, 340, 150), [10, 0, 0]),        # 2 eagle: hp, target, unused
        (19, (0x29, 0, 500, 287), [20, 0, 0, 0, 1]),  # 3 skeleton: hp, target, -, -, weapon 1 = bone
        (20, (0x28, 0, 1100, 270), [50]),            # 4 big crystal (+5)
        (20, (0x28, 10, 1220, 270), [10]),           # 5 small crystal (+1)
        (20, (0x28, 2, 1500, 270), [0]),             # 6 HP orb (half the maximum)
        (20, (0x28, 5, 1650, 270), [0]),             # 7 rage orb (the full maximum)
        (20, (0x28, 8, 1800, 270), [0]),             # 8 power-up: max HP and rage +10
        (14, (0x20, 1, 1950, 287), []),              # 9 checkpoint
        (14, (0x20, 4, 2500, 287), []),              # 10 level end
    ],
    texts=['The last of the monsters wait at the end of the road.', 'Press 2 to jump.'])
